// Stand-in for XUpdate (com.xuexiang.xupdate), not the real library:
// told about every update error.
package com.xuexiang.xupdate.listener;

import com.xuexiang.xupdate.entity.UpdateError;

public interface OnUpdateFailureListener {

    void onFailure(UpdateError error);
}
