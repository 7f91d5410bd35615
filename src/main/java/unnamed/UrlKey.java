/*
 * Builds a cache key from either a URL or a non-empty string, always paired with the default
 * header object eg0.a. From it the key derives digest bytes, an encoded URL string, equality and a
 * hash. toStringUrl is the single source of the key text: the string wins when present, else the
 * URL's toString. Digest bytes, the encoded string and the hash are computed on first use and kept
 * in fields.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import java.net.URL;
import java.security.MessageDigest;

/**
 * A cache key that wraps a URL or a string URI location and headers with equals/hashcode
 * implementations such that two keys are equal if they have equal strings and headers.
 */
public final class UrlKey implements dq0 {

  // characters left unencoded when building the safe URL string
  private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%;$";

  public final br0 headers;
  public final URL url;
  public final String stringUrl;
  public String cachedEncodedUrl;
  public URL parsedUrl;
  /**
   * The field is volatile, so bytes computed by one thread are seen by others. Two threads may
   * both compute them, but from the same text they give equal bytes.
   */
  public volatile byte[] cacheKeyBytes;
  public int hashValue;

  public UrlKey(URL url) {
    br0 defaultHeaders = eg0.a;
    q01.o(url, "Argument must not be null");
    this.url = url;
    this.stringUrl = null;
    q01.o(defaultHeaders, "Argument must not be null");
    this.headers = defaultHeaders;
  }

  public UrlKey(String stringUrl) {
    br0 defaultHeaders = eg0.a;
    this.url = null;
    // A null or empty string is rejected here, so on this path stringUrl always holds text.
    if (TextUtils.isEmpty(stringUrl)) {
      throw new IllegalArgumentException("Must not be null or empty");
    }
    this.stringUrl = stringUrl;
    q01.o(defaultHeaders, "Argument must not be null");
    this.headers = defaultHeaders;
  }

  /**
   * Only the key text, encoded with dq0.a_4, goes into the digest; the headers take no part in
   * these bytes.
   */
  @Override public final void b(MessageDigest messageDigest) {
    if (cacheKeyBytes == null) {
      cacheKeyBytes = toStringUrl().getBytes(dq0.a_4);
    }
    messageDigest.update(cacheKeyBytes);
  }

  public final String toStringUrl() {
    if (stringUrl != null) {
      return stringUrl;
    }
    q01.o(url, "Argument must not be null");
    return url.toString();
  }

  /**
   * Returns the url string encoded, leaving a preset list of characters unencoded.
   */
  public final String getSafeEncodedUrl() {
    if (TextUtils.isEmpty(cachedEncodedUrl)) {
      String unsafeStringUrl = stringUrl;
      if (TextUtils.isEmpty(unsafeStringUrl)) {
        q01.o(url, "Argument must not be null");
        unsafeStringUrl = url.toString();
      }
      // The listed characters stay as they are while the rest are escaped. For example, a space
      // becomes %20 while '/' and '?' stay, and '%' is kept, so existing escapes are not escaped
      // twice.
      cachedEncodedUrl = Uri.encode(unsafeStringUrl, ALLOWED_URI_CHARS);
    }
    return cachedEncodedUrl;
  }

  @Override public final boolean equals(Object o) {
    if (o instanceof UrlKey) {
      UrlKey other = (UrlKey) o;
      // Both sides compare by text, so a key built from a URL equals one built from that URL's
      // identical string.
      return toStringUrl().equals(other.toStringUrl()) && headers.equals(other.headers);
    }
    return false;
  }

  @Override public final int hashCode() {
    // 0 means not yet computed, so a key whose hash really is 0 recomputes it on every call. The
    // text hash is multiplied by 31 and the hash of headers.b is added.
    if (hashValue == 0) {
      hashValue = toStringUrl().hashCode();
      hashValue = 31 * hashValue + headers.b.hashCode();
    }
    return hashValue;
  }

  @Override public final String toString() {
    return toStringUrl();
  }
}
