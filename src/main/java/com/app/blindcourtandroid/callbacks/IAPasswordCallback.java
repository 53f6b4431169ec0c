/*
 * Adds nothing of its own and reuses IADeleteCallBack's confirm(String) and cancel() pair.
 */
package com.app.blindcourtandroid.callbacks;

public interface IAPasswordCallback extends IADeleteCallBack{
}
