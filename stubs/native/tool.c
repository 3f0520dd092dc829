/*
 * Stand-in for the missing native library libtool.so behind com.mx.garrano.utils.Tool
 * (System.loadLibrary("tool")). Built by the pom with
 *   gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -o target/native/libtool.so stubs/native/tool.c
 *
 * What each native answers:
 *   julongPasswordEncodingN(s)        = MD5 of the UTF-8 bytes of s, as 32 upper-case hex digits
 *                                       (what ChangePassword compares with the saved "account_password").
 *   every other method                = ONE plain reversible codec, the same for all of them:
 *     encoders: julongActivityEncodingN, julongXMPPEncodingN, julongCircleEncodingN,
 *               julongDebugEncryptN, julongScanLoginEncryptN, julongBaseTokenEncryptN,
 *               julongDefaultEncryptN (its key string and mask are not used)
 *     decoders: julongInspectionDecodingN, julongActivityDecodingN, julongEmergencyPlanDecodingN,
 *               julongXMPPDecodingN, julongCircleDecodingN,
 *               julongMonitorDecodingN, julongDefaultDecodingN (their key string / mask are not used)
 *
 * THE CODEC RULE (server stand-ins use the same):
 *   encode(s) = Base64 with the URL-safe alphabet of RFC 4648 section 5 ("A-Z a-z 0-9 - _"), WITH '='
 *               padding, of the UTF-8 bytes of s (real UTF-8: a supplementary character is 4 bytes).
 *               In Java: Base64.getUrlEncoder().encodeToString(s.getBytes(UTF_8)).
 *   decode(s) = if s is in that form (length a multiple of 4, only alphabet characters, at most two
 *               '=' at the end only) AND its bytes are well-formed UTF-8, the decoded text;
 *               otherwise s unchanged.
 *               In Java: try { byte[] b = Base64.getUrlDecoder().decode(s); strict UTF-8 decode of b
 *               (CodingErrorAction.REPORT) } catch (...) { return s; } -- and s.length() % 4 == 0.
 *   The empty string encodes and decodes to itself (the Java wrappers never pass it anyway).
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

/* ---------- UTF-16 <-> UTF-8 ---------- */

/* UTF-16 units -> UTF-8 bytes (a lone surrogate becomes U+FFFD). Caller frees. */
static unsigned char *utf16_to_utf8(const jchar *s, jsize n, size_t *outLen)
{
    unsigned char *out = malloc((size_t) n * 3 + 1);
    size_t o = 0;
    jsize i;
    if (!out)
        return NULL;
    for (i = 0; i < n; i++) {
        uint32_t c = s[i];
        if (c >= 0xD800 && c <= 0xDBFF && i + 1 < n && s[i + 1] >= 0xDC00 && s[i + 1] <= 0xDFFF) {
            c = 0x10000 + ((c - 0xD800) << 10) + (s[i + 1] - 0xDC00);
            i++;
        } else if (c >= 0xD800 && c <= 0xDFFF) {
            c = 0xFFFD;
        }
        if (c < 0x80) {
            out[o++] = (unsigned char) c;
        } else if (c < 0x800) {
            out[o++] = (unsigned char) (0xC0 | (c >> 6));
            out[o++] = (unsigned char) (0x80 | (c & 0x3F));
        } else if (c < 0x10000) {
            out[o++] = (unsigned char) (0xE0 | (c >> 12));
            out[o++] = (unsigned char) (0x80 | ((c >> 6) & 0x3F));
            out[o++] = (unsigned char) (0x80 | (c & 0x3F));
        } else {
            out[o++] = (unsigned char) (0xF0 | (c >> 18));
            out[o++] = (unsigned char) (0x80 | ((c >> 12) & 0x3F));
            out[o++] = (unsigned char) (0x80 | ((c >> 6) & 0x3F));
            out[o++] = (unsigned char) (0x80 | (c & 0x3F));
        }
    }
    *outLen = o;
    return out;
}

/* Strict UTF-8 -> UTF-16. Returns NULL when the bytes are not well-formed UTF-8. Caller frees. */
static jchar *utf8_to_utf16(const unsigned char *b, size_t n, jsize *outLen)
{
    jchar *out = malloc((n + 1) * sizeof(jchar));
    size_t i = 0;
    jsize o = 0;
    if (!out)
        return NULL;
    while (i < n) {
        uint32_t c = b[i];
        int extra;
        uint32_t min;
        if (c < 0x80) {
            extra = 0; min = 0;
        } else if ((c & 0xE0) == 0xC0) {
            extra = 1; min = 0x80; c &= 0x1F;
        } else if ((c & 0xF0) == 0xE0) {
            extra = 2; min = 0x800; c &= 0x0F;
        } else if ((c & 0xF8) == 0xF0) {
            extra = 3; min = 0x10000; c &= 0x07;
        } else {
            free(out);
            return NULL;
        }
        if (i + (size_t) extra >= n) { /* the sequence runs past the end */
            free(out);
            return NULL;
        }
        {
            int k;
            for (k = 1; k <= extra; k++) {
                if ((b[i + k] & 0xC0) != 0x80) {
                    free(out);
                    return NULL;
                }
                c = (c << 6) | (b[i + k] & 0x3F);
            }
        }
        if (c < min || c > 0x10FFFF || (c >= 0xD800 && c <= 0xDFFF)) {
            free(out);
            return NULL;
        }
        if (c >= 0x10000) {
            c -= 0x10000;
            out[o++] = (jchar) (0xD800 + (c >> 10));
            out[o++] = (jchar) (0xDC00 + (c & 0x3FF));
        } else {
            out[o++] = (jchar) c;
        }
        i += (size_t) extra + 1;
    }
    *outLen = o;
    return out;
}

/* ---------- Base64, URL-safe alphabet, with padding ---------- */

static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

static int b64_value(int ch)
{
    if (ch >= 'A' && ch <= 'Z') return ch - 'A';
    if (ch >= 'a' && ch <= 'z') return ch - 'a' + 26;
    if (ch >= '0' && ch <= '9') return ch - '0' + 52;
    if (ch == '-') return 62;
    if (ch == '_') return 63;
    return -1;
}

/* Caller frees; result is NUL-terminated ASCII. */
static char *b64_encode(const unsigned char *in, size_t n)
{
    char *out = malloc((n + 2) / 3 * 4 + 1);
    size_t i, o = 0;
    if (!out)
        return NULL;
    for (i = 0; i + 2 < n; i += 3) {
        uint32_t v = ((uint32_t) in[i] << 16) | ((uint32_t) in[i + 1] << 8) | in[i + 2];
        out[o++] = B64[(v >> 18) & 63];
        out[o++] = B64[(v >> 12) & 63];
        out[o++] = B64[(v >> 6) & 63];
        out[o++] = B64[v & 63];
    }
    if (n - i == 1) {
        uint32_t v = (uint32_t) in[i] << 16;
        out[o++] = B64[(v >> 18) & 63];
        out[o++] = B64[(v >> 12) & 63];
        out[o++] = '=';
        out[o++] = '=';
    } else if (n - i == 2) {
        uint32_t v = ((uint32_t) in[i] << 16) | ((uint32_t) in[i + 1] << 8);
        out[o++] = B64[(v >> 18) & 63];
        out[o++] = B64[(v >> 12) & 63];
        out[o++] = B64[(v >> 6) & 63];
        out[o++] = '=';
    }
    out[o] = 0;
    return out;
}

/* Returns NULL when the text is not in the codec's Base64 form. Caller frees. */
static unsigned char *b64_decode(const jchar *s, jsize n, size_t *outLen)
{
    unsigned char *out;
    jsize pad = 0, i;
    size_t o = 0;
    if (n % 4 != 0)
        return NULL;
    if (n > 0 && s[n - 1] == '=') pad++;
    if (n > 1 && s[n - 2] == '=') pad++;
    for (i = 0; i < n - pad; i++) {
        if (s[i] > 127 || b64_value(s[i]) < 0)
            return NULL;
    }
    out = malloc((size_t) n / 4 * 3 + 1);
    if (!out)
        return NULL;
    for (i = 0; i < n; i += 4) {
        uint32_t v = 0;
        int k, valid = 4;
        for (k = 0; k < 4; k++) {
            int d = (s[i + k] == '=') ? 0 : b64_value(s[i + k]);
            if (s[i + k] == '=') valid--;
            v = (v << 6) | (uint32_t) d;
        }
        out[o++] = (unsigned char) (v >> 16);
        if (valid > 2) out[o++] = (unsigned char) (v >> 8);
        if (valid > 3) out[o++] = (unsigned char) v;
    }
    *outLen = o;
    return out;
}

/* ---------- MD5 (RFC 1321) ---------- */

typedef struct {
    uint32_t a, b, c, d;
    uint64_t len;
    unsigned char buf[64];
    size_t used;
} md5_ctx;

static const uint32_t MD5_K[64] = {
    0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee, 0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
    0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be, 0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
    0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa, 0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
    0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed, 0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
    0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c, 0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
    0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05, 0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
    0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039, 0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
    0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1, 0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391
};

static const int MD5_R[64] = {
    7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22,
    5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20,
    4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23,
    6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21
};

static void md5_block(md5_ctx *ctx, const unsigned char *p)
{
    uint32_t m[16], a = ctx->a, b = ctx->b, c = ctx->c, d = ctx->d;
    int i;
    for (i = 0; i < 16; i++)
        m[i] = (uint32_t) p[i * 4] | ((uint32_t) p[i * 4 + 1] << 8)
             | ((uint32_t) p[i * 4 + 2] << 16) | ((uint32_t) p[i * 4 + 3] << 24);
    for (i = 0; i < 64; i++) {
        uint32_t f, t;
        int g;
        if (i < 16) { f = (b & c) | (~b & d); g = i; }
        else if (i < 32) { f = (d & b) | (~d & c); g = (5 * i + 1) % 16; }
        else if (i < 48) { f = b ^ c ^ d; g = (3 * i + 5) % 16; }
        else { f = c ^ (b | ~d); g = (7 * i) % 16; }
        t = d;
        d = c;
        c = b;
        f = a + f + MD5_K[i] + m[g];
        b = b + ((f << MD5_R[i]) | (f >> (32 - MD5_R[i])));
        a = t;
    }
    ctx->a += a; ctx->b += b; ctx->c += c; ctx->d += d;
}

static void md5_init(md5_ctx *ctx)
{
    ctx->a = 0x67452301; ctx->b = 0xefcdab89; ctx->c = 0x98badcfe; ctx->d = 0x10325476;
    ctx->len = 0;
    ctx->used = 0;
}

static void md5_update(md5_ctx *ctx, const unsigned char *p, size_t n)
{
    ctx->len += n;
    while (n > 0) {
        size_t take = 64 - ctx->used;
        if (take > n) take = n;
        memcpy(ctx->buf + ctx->used, p, take);
        ctx->used += take;
        p += take;
        n -= take;
        if (ctx->used == 64) {
            md5_block(ctx, ctx->buf);
            ctx->used = 0;
        }
    }
}

static void md5_final(md5_ctx *ctx, unsigned char digest[16])
{
    uint64_t bits = ctx->len * 8;
    unsigned char pad = 0x80, zero = 0, lenb[8];
    int i;
    md5_update(ctx, &pad, 1);
    while (ctx->used != 56)
        md5_update(ctx, &zero, 1);
    for (i = 0; i < 8; i++)
        lenb[i] = (unsigned char) (bits >> (8 * i));
    md5_update(ctx, lenb, 8);
    for (i = 0; i < 4; i++) {
        digest[i] = (unsigned char) (ctx->a >> (8 * i));
        digest[4 + i] = (unsigned char) (ctx->b >> (8 * i));
        digest[8 + i] = (unsigned char) (ctx->c >> (8 * i));
        digest[12 + i] = (unsigned char) (ctx->d >> (8 * i));
    }
}

/* ---------- the three operations over Java strings ---------- */

static jstring codec_encode(JNIEnv *env, jstring in)
{
    const jchar *chars;
    jsize n;
    unsigned char *utf8;
    size_t len;
    char *b64;
    jstring result;
    if (in == NULL)
        return NULL;
    n = (*env)->GetStringLength(env, in);
    chars = (*env)->GetStringChars(env, in, NULL);
    if (chars == NULL)
        return NULL;
    utf8 = utf16_to_utf8(chars, n, &len);
    (*env)->ReleaseStringChars(env, in, chars);
    if (utf8 == NULL)
        return NULL;
    b64 = b64_encode(utf8, len);
    free(utf8);
    if (b64 == NULL)
        return NULL;
    result = (*env)->NewStringUTF(env, b64); /* plain ASCII */
    free(b64);
    return result;
}

static jstring codec_decode(JNIEnv *env, jstring in)
{
    const jchar *chars;
    jsize n, outN = 0;
    unsigned char *bytes;
    size_t len = 0;
    jchar *text = NULL;
    jstring result;
    if (in == NULL)
        return NULL;
    n = (*env)->GetStringLength(env, in);
    chars = (*env)->GetStringChars(env, in, NULL);
    if (chars == NULL)
        return NULL;
    bytes = b64_decode(chars, n, &len);
    (*env)->ReleaseStringChars(env, in, chars);
    if (bytes != NULL) {
        text = utf8_to_utf16(bytes, len, &outN);
        free(bytes);
    }
    if (text == NULL)
        return in; /* not in the codec's form: the input unchanged */
    result = (*env)->NewString(env, text, outN);
    free(text);
    return result;
}

static jstring password_md5(JNIEnv *env, jstring in)
{
    static const char HEX[] = "0123456789ABCDEF";
    const jchar *chars;
    jsize n;
    unsigned char *utf8, digest[16];
    size_t len;
    char hex[33];
    md5_ctx ctx;
    int i;
    if (in == NULL)
        return NULL;
    n = (*env)->GetStringLength(env, in);
    chars = (*env)->GetStringChars(env, in, NULL);
    if (chars == NULL)
        return NULL;
    utf8 = utf16_to_utf8(chars, n, &len);
    (*env)->ReleaseStringChars(env, in, chars);
    if (utf8 == NULL)
        return NULL;
    md5_init(&ctx);
    md5_update(&ctx, utf8, len);
    md5_final(&ctx, digest);
    free(utf8);
    for (i = 0; i < 16; i++) {
        hex[i * 2] = HEX[digest[i] >> 4];
        hex[i * 2 + 1] = HEX[digest[i] & 15];
    }
    hex[32] = 0;
    return (*env)->NewStringUTF(env, hex);
}

/* ---------- JNI entry points (com.mx.garrano.utils.Tool) ---------- */

#define TOOL(name) JNIEXPORT jstring JNICALL Java_com_mx_garrano_utils_Tool_##name

TOOL(julongInspectionDecodingN)(JNIEnv *env, jclass cls, jstring content)
{ (void) cls; return codec_decode(env, content); }

TOOL(julongActivityDecodingN)(JNIEnv *env, jclass cls, jstring content)
{ (void) cls; return codec_decode(env, content); }

TOOL(julongEmergencyPlanDecodingN)(JNIEnv *env, jclass cls, jstring content)
{ (void) cls; return codec_decode(env, content); }

TOOL(julongActivityEncodingN)(JNIEnv *env, jclass cls, jstring content)
{ (void) cls; return codec_encode(env, content); }

TOOL(julongMonitorDecodingN)(JNIEnv *env, jclass cls, jstring content, jstring str)
{ (void) cls; (void) str; return codec_decode(env, content); }

TOOL(julongPasswordEncodingN)(JNIEnv *env, jclass cls, jstring content)
{ (void) cls; return password_md5(env, content); }

TOOL(julongXMPPEncodingN)(JNIEnv *env, jclass cls, jstring content)
{ (void) cls; return codec_encode(env, content); }

TOOL(julongXMPPDecodingN)(JNIEnv *env, jclass cls, jstring content)
{ (void) cls; return codec_decode(env, content); }

TOOL(julongCircleEncodingN)(JNIEnv *env, jclass cls, jstring content)
{ (void) cls; return codec_encode(env, content); }

TOOL(julongCircleDecodingN)(JNIEnv *env, jclass cls, jstring content)
{ (void) cls; return codec_decode(env, content); }

TOOL(julongDefaultEncryptN)(JNIEnv *env, jclass cls, jstring content, jstring str, jint mask)
{ (void) cls; (void) str; (void) mask; return codec_encode(env, content); }

TOOL(julongDefaultDecodingN)(JNIEnv *env, jclass cls, jstring content, jstring str, jint mask)
{ (void) cls; (void) str; (void) mask; return codec_decode(env, content); }

TOOL(julongDebugEncryptN)(JNIEnv *env, jclass cls, jstring content)
{ (void) cls; return codec_encode(env, content); }

TOOL(julongScanLoginEncryptN)(JNIEnv *env, jclass cls, jstring content)
{ (void) cls; return codec_encode(env, content); }

TOOL(julongBaseTokenEncryptN)(JNIEnv *env, jclass cls, jstring content)
{ (void) cls; return codec_encode(env, content); }
