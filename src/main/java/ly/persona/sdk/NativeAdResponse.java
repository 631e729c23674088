/*
 * Adds no members to ErrorInfo; only its separate type differs.
 */
package ly.persona.sdk;

final class NativeAdResponse extends ErrorInfo {

}
