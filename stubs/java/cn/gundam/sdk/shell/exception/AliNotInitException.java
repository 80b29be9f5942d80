/* Stand-in for the channel game SDK: a call made before initSdk. */
package cn.gundam.sdk.shell.exception;

public class AliNotInitException extends Exception {
}
