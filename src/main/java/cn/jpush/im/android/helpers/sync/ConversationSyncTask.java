/*
 * Chooses a full or an incremental conversation sync action from the response type and runs it in
 * two steps. handleResponse reads the type (200 for full, 201 for incremental) from syncInfo or,
 * failing that, from the first event, builds the matching action and calls prepare. handleRequest
 * later calls commit with the caller's callback. The action field carries state between the two
 * calls, so handleResponse must run first.
 */
package cn.jpush.im.android.helpers.sync;

import cn.jpush.im.android.helpers.sync.action.FullSyncAction;
import cn.jpush.im.android.helpers.sync.action.IncrementalSyncAction;
import cn.jpush.im.android.helpers.sync.action.SyncAction;
import cn.jpush.im.android.protocol.im.event.SyncEvent;
import cn.jpush.im.android.utils.Logger;
import cn.jpush.im.api.BasicCallback;

import java.util.List;

public class ConversationSyncTask extends SyncTask {

    private static final String TAG = "";
    private static final String[] strings;
    /**
     * Set by handleResponse and read by handleRequest; an unknown type leaves the previous value
     * in place.
     */
    private SyncAction action = null;

    // Decodes the obfuscated string table.
    static {
        // Runs the same per-character XOR state machine as ContactSyncTask: the first literal
        // fills slot 0, the second fills slot 1, and then the array is published.
        String[] decoded = new String[2];
        String encoded = "\016|uA]\024k}M]\024v;O\034\021ctP\020\030a";
        int state = -1;
        int index = 0;
        outer:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int pending;
            if (length <= 1) {
                pos = 0;
                pending = 1;
            } else {
                pos = 0;
                pending = 0;
            }
            while (true) {
                if (pending != 0) {
                    int keyIndex = pos;
                    while (true) {
                        char ch = chars[pos];
                        int key = 125;
                        switch (keyIndex % 5) {
                            case 1:
                                key = 5;
                                break;
                            case 2:
                                key = 27;
                                break;
                            case 3:
                                key = 34;
                                break;
                            default:
                                break;
                        }
                        chars[pos] = (char) (ch ^ key);
                        keyIndex++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = keyIndex;
                    pending = 0;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    if (state != 0) {
                        decoded[index] = value;
                        encoded = "\010khW\015\015jiV\030\031%xM\023\013`iQ\034\011ltL]\016|uA]\011|kGG]";
                        index = 1;
                        state = 0;
                        break;
                    }
                    decoded[index] = value;
                    strings = decoded;
                    break outer;
                }
                pending = 1;
            }
        }
    }

    /**
     * True only for 200 and 201.
     */
    static boolean isValidType(int type) {
        return type >= 200 && type <= 201;
    }

    @Override
    protected final void handleResponse(String syncInfo, List<SyncEvent> events, int count, boolean typeOnly) {
        // type stays 0 when neither syncInfo nor events supply one, which leads to the warning
        // branch.
        int type = 0;

        try {
            if (syncInfo != null) {
                // The second ':'-separated part is parsed, so "x:201" gives 201; a non-numeric
                // part is logged and type stays 0.
                type = Integer.parseInt(syncInfo.split(":")[1]);
            } else if (events != null && !events.isEmpty()) {
                type = (int)events.get(0).getTypeCode();
            }
        } catch (NumberFormatException e) {
            Logger.error(TAG, strings[0]);
        }

        switch(type) {
            case 200:
                this.action = new FullSyncAction(events);
                break;
            case 201:
                this.action = new IncrementalSyncAction(events);
                break;
            default:
                Logger.warn(TAG, strings[1] + type);
        }

        // prepare runs as soon as an action exists, so it is ready before handleRequest commits
        // it; an action kept from an earlier call is prepared again.
        if (this.action != null) {
            this.action.prepare();
        }

    }

    @Override
    protected final void handleRequest(List<SyncEvent> events, boolean fullSync, BasicCallback callback) {
        // With no action, nothing runs and the callback is not invoked.
        if (this.action != null) {
            this.action.commit(callback);
        }
    }
}
