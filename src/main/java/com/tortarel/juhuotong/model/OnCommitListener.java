/*
 * Callback that receives a commit result object together with its error text.
 */
package com.tortarel.juhuotong.model;

public interface OnCommitListener {
    void onCommit(Object obj, String errorInfo);
}
