/*
 * Stand-in for the vendor's native certificate library behind com.zendanix.PKCS7 (JNI), written
 * over OpenSSL's libcrypto and built by stubs/build.sh. It holds the trust store and the decrypt
 * and signing keys that PKCS7.init registers, and makes and opens real PKCS#7 signedAndEnveloped
 * messages.
 */
#include <jni.h>
#include <string.h>
#include <openssl/bn.h>
#include <openssl/err.h>
#include <openssl/evp.h>
#include <openssl/pem.h>
#include <openssl/pkcs12.h>
#include <openssl/pkcs7.h>
#include <openssl/x509.h>

static X509_STORE *trusts;
static EVP_PKEY *decrypt_key, *sign_key;
static X509 *decrypt_cert, *sign_cert;
static int last_error;

/* Records the outcome for getLastError: 0 on success, else OpenSSL's last error reason (or -1). */
static int done(int ok)
{
    unsigned long e = ERR_peek_last_error();

    last_error = ok ? 0 : (e ? ERR_GET_REASON(e) : -1);
    ERR_clear_error();
    return ok;
}

static unsigned char *bytes(JNIEnv *env, jbyteArray array, int *len)
{
    unsigned char *buf;

    *len = (*env)->GetArrayLength(env, array);
    buf = OPENSSL_malloc(*len + 1);
    (*env)->GetByteArrayRegion(env, array, 0, *len, (jbyte *) buf);
    return buf;
}

static jbyteArray new_bytes(JNIEnv *env, const void *data, int len)
{
    jbyteArray array = (*env)->NewByteArray(env, len);

    (*env)->SetByteArrayRegion(env, array, 0, len, (const jbyte *) data);
    return array;
}

JNIEXPORT jboolean JNICALL Java_com_zendanix_PKCS7_setTrusts(JNIEnv *env, jclass cls, jstring chain)
{
    const char *pem = (*env)->GetStringUTFChars(env, chain, NULL);
    BIO *in = BIO_new_mem_buf(pem, -1);
    X509_STORE *store = X509_STORE_new();
    X509 *cert;
    int count = 0;

    while ((cert = PEM_read_bio_X509(in, NULL, NULL, NULL)) != NULL) {
        count += X509_STORE_add_cert(store, cert);
        X509_free(cert);
    }
    BIO_free(in);
    (*env)->ReleaseStringUTFChars(env, chain, pem);
    if (count == 0) {
        X509_STORE_free(store);
        return done(0);
    }
    X509_STORE_free(trusts);
    trusts = store;
    return done(1);
}

/* Reads a PKCS#12 file; the key and certificate replace the held ones only when it opens. */
static jboolean set_pfx(JNIEnv *env, jbyteArray pfx, jstring password, EVP_PKEY **key, X509 **cert)
{
    int len;
    unsigned char *der = bytes(env, pfx, &len);
    const unsigned char *p = der;
    PKCS12 *p12 = d2i_PKCS12(NULL, &p, len);
    const char *pass = (*env)->GetStringUTFChars(env, password, NULL);
    EVP_PKEY *k = NULL;
    X509 *c = NULL;
    int ok = p12 != NULL && PKCS12_parse(p12, pass, &k, &c, NULL) && k != NULL && c != NULL;

    (*env)->ReleaseStringUTFChars(env, password, pass);
    PKCS12_free(p12);
    OPENSSL_free(der);
    if (ok) {
        EVP_PKEY_free(*key);
        X509_free(*cert);
        *key = k;
        *cert = c;
    } else {
        EVP_PKEY_free(k);
        X509_free(c);
    }
    return done(ok);
}

JNIEXPORT jboolean JNICALL Java_com_zendanix_PKCS7_setDecryptPfx(JNIEnv *env, jclass cls,
                                                                 jbyteArray pfx, jstring password)
{
    return set_pfx(env, pfx, password, &decrypt_key, &decrypt_cert);
}

JNIEXPORT jboolean JNICALL Java_com_zendanix_PKCS7_setSignedPfx(JNIEnv *env, jclass cls,
                                                                jbyteArray pfx, jstring password)
{
    return set_pfx(env, pfx, password, &sign_key, &sign_cert);
}

/* Signs content with the signing key and envelopes it to the recipient's Base64 DER certificate. */
JNIEXPORT jbyteArray JNICALL Java_com_zendanix_PKCS7_signedAndEnveloped(JNIEnv *env, jclass cls,
                                                                        jstring certificate, jbyteArray content)
{
    const char *b64 = (*env)->GetStringUTFChars(env, certificate, NULL);
    int b64len = (int) strlen(b64), len, outlen;
    unsigned char *der = OPENSSL_malloc(b64len + 1), *data = bytes(env, content, &len), *out = NULL;
    const unsigned char *p = der;
    int derlen = EVP_DecodeBlock(der, (const unsigned char *) b64, b64len);
    X509 *recipient = derlen > 0 ? d2i_X509(NULL, &p, derlen) : NULL;
    PKCS7 *p7 = PKCS7_new();
    BIO *bio = NULL;
    jbyteArray result = NULL;

    if (recipient != NULL && sign_key != NULL
            && PKCS7_set_type(p7, NID_pkcs7_signedAndEnveloped)
            && PKCS7_add_signature(p7, sign_cert, sign_key, EVP_sha256()) != NULL
            && PKCS7_add_certificate(p7, sign_cert)
            && PKCS7_add_recipient(p7, recipient) != NULL
            && PKCS7_set_cipher(p7, EVP_aes_256_cbc())
            && (bio = PKCS7_dataInit(p7, NULL)) != NULL
            && BIO_write(bio, data, len) == len
            && BIO_flush(bio) > 0
            && PKCS7_dataFinal(p7, bio)
            && (outlen = i2d_PKCS7(p7, &out)) > 0) {
        result = new_bytes(env, out, outlen);
    }
    done(result != NULL);
    OPENSSL_free(out);
    BIO_free_all(bio);
    PKCS7_free(p7);
    X509_free(recipient);
    OPENSSL_free(data);
    OPENSSL_free(der);
    (*env)->ReleaseStringUTFChars(env, certificate, b64);
    return result;
}

static void set_string(JNIEnv *env, jobject obj, jclass cls, const char *name, const char *value)
{
    (*env)->SetObjectField(env, obj, (*env)->GetFieldID(env, cls, name, "Ljava/lang/String;"),
                           (*env)->NewStringUTF(env, value));
}

/* A new com.zendanix.PKCS7 holding the opened data and the signer's certificate, serial and subject. */
static jobject new_pkcs7(JNIEnv *env, BIO *content, X509 *signer)
{
    jclass cls = (*env)->FindClass(env, "com/zendanix/PKCS7");
    jobject obj = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    char *mem, *b64, *serial, *subject;
    long len = BIO_get_mem_data(content, &mem);
    unsigned char *der = NULL;
    int derlen = i2d_X509(signer, &der);
    BIGNUM *bn = ASN1_INTEGER_to_BN(X509_get0_serialNumber(signer), NULL);

    (*env)->SetObjectField(env, obj, (*env)->GetFieldID(env, cls, "data", "[B"), new_bytes(env, mem, (int) len));
    b64 = OPENSSL_malloc(4 * ((derlen + 2) / 3) + 1);
    EVP_EncodeBlock((unsigned char *) b64, der, derlen);
    set_string(env, obj, cls, "sigCert", b64);
    serial = BN_bn2hex(bn);
    set_string(env, obj, cls, "serial", serial);
    subject = X509_NAME_oneline(X509_get_subject_name(signer), NULL, 0);
    set_string(env, obj, cls, "subject", subject);
    OPENSSL_free(subject);
    OPENSSL_free(serial);
    BN_free(bn);
    OPENSSL_free(b64);
    OPENSSL_free(der);
    return obj;
}

/* Opens with the decrypt key and verifies the signature and the signer against the trust store. */
JNIEXPORT jobject JNICALL Java_com_zendanix_PKCS7_unpack(JNIEnv *env, jclass cls, jbyteArray envelope)
{
    int len, n;
    unsigned char *der = bytes(env, envelope, &len);
    const unsigned char *p = der;
    PKCS7 *p7 = d2i_PKCS7(NULL, &p, len);
    BIO *bio = NULL, *content = BIO_new(BIO_s_mem());
    X509_STORE_CTX *ctx = X509_STORE_CTX_new();
    PKCS7_SIGNER_INFO *si;
    X509 *signer;
    char buf[4096];
    jobject result = NULL;

    if (p7 != NULL && PKCS7_type_is_signedAndEnveloped(p7) && decrypt_key != NULL && trusts != NULL
            && (bio = PKCS7_dataDecode(p7, decrypt_key, NULL, decrypt_cert)) != NULL) {
        while ((n = BIO_read(bio, buf, sizeof(buf))) > 0)
            BIO_write(content, buf, n);
        si = sk_PKCS7_SIGNER_INFO_value(PKCS7_get_signer_info(p7), 0);
        if (si != NULL && PKCS7_dataVerify(trusts, ctx, bio, p7, si) > 0
                && (signer = X509_find_by_issuer_and_serial(p7->d.signed_and_enveloped->cert,
                                                            si->issuer_and_serial->issuer,
                                                            si->issuer_and_serial->serial)) != NULL)
            result = new_pkcs7(env, content, signer);
    }
    done(result != NULL);
    X509_STORE_CTX_free(ctx);
    BIO_free(content);
    BIO_free_all(bio);
    PKCS7_free(p7);
    OPENSSL_free(der);
    return result;
}

JNIEXPORT jint JNICALL Java_com_zendanix_PKCS7_getLastError(JNIEnv *env, jclass cls)
{
    return last_error;
}
