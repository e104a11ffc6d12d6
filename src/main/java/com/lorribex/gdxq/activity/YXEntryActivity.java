/*
 * Receives Yixin share callbacks through ShareSDK and ignores incoming messages.
 */
package com.lorribex.gdxq.activity;

import cn.sharesdk.yixin.utils.YXMessage;
import cn.sharesdk.yixin.utils.YixinHandlerActivity;

public class YXEntryActivity extends YixinHandlerActivity {
    public void onReceiveMessageFromYX(final YXMessage yxMessage) {
    }
}
