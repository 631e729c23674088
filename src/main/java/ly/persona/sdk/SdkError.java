package ly.persona.sdk;

final class SdkError extends ErrorInfo {

}
