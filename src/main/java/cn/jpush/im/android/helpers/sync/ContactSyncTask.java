/*
 * Collects contact sync events into added and removed id sets plus remark edits, then applies them
 * to local user and group storage. handleResponse must run first: it records the sync type and
 * folds the events, in sequence order, into five collections. handleRequest then either starts a
 * full list refetch for that type, or loads user and group info for the collected ids and, once
 * the loads succeed, writes the changes. Sync type 100 writes remarks and removes friends, 101
 * sets blacklist flags, 102 sets no-disturb for users and groups, and 103 sets a group column. The
 * collections are instance state shared by both methods and the loader callbacks, and nothing in
 * this class clears them.
 */
package cn.jpush.im.android.helpers.sync;

import android.content.ContentValues;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.SessionManager;
import cn.jpush.im.android.protocol.im.event.SyncEvent;
import cn.jpush.im.android.storage.GroupStorage;
import cn.jpush.im.android.storage.SyncEventStore;
import cn.jpush.im.android.storage.UserInfoStorage;
import cn.jpush.im.android.tasks.GetBlackListTask;
import cn.jpush.im.android.tasks.GetBlockedGroupsTask;
import cn.jpush.im.android.tasks.GetFriendListTask;
import cn.jpush.im.android.tasks.GetGroupInfoListTask;
import cn.jpush.im.android.tasks.GetGroupInfoListTaskMng;
import cn.jpush.im.android.tasks.GetNoDisturbListTask;
import cn.jpush.im.android.utils.CallbackUtils;
import cn.jpush.im.android.utils.JsonUtils;
import cn.jpush.im.android.utils.Logger;
import cn.jpush.im.android.utils.UserInfoBatchLoader;
import cn.jpush.im.api.BasicCallback;

import com.google.gson.jpush.annotations.Expose;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ContactSyncTask extends SyncTask {

    private static final String TAG = "";
    /**
     * Filled once by the static block below, with slots 0 to 19 in order; besides log texts, slots
     * 18 and 19 serve as ContentValues keys for group rows.
     */
    private static final String[] strings;
    /**
     * The contact sync type, 100 to 103 when recognized; it is set from syncInfo on a type-only
     * response and overwritten by each applied event, so the last event's type decides how
     * handleRequest writes the collected changes.
     */
    private int syncType;
    /**
     * updateIdSets keeps each added/removed pair disjoint, so the latest event for an id decides
     * which set holds it; the linked sets keep insertion order for the load requests.
     */
    private final Set<Long> removedUserIds = new LinkedHashSet();
    private final Set<Long> addedUserIds = new LinkedHashSet();
    /**
     * Remark edits keyed by user id: event type 7 merges them field by field, event type 6 drops
     * them, and they are written to storage only for sync type 100.
     */
    private final Map<Long, RemarkEntry> remarks = new HashMap();
    private final Set<Long> removedGroupIds = new LinkedHashSet();
    private final Set<Long> addedGroupIds = new LinkedHashSet();

    // Decodes the obfuscated string table.
    static {
        // Each encoded literal is XORed character by character with one of five keys chosen by
        // position mod 5, then interned and stored at the current index, after which the state
        // picks the next literal and index; state -1 fills slot 0 and state 18 stores the last
        // slot and publishes the array.
        String[] decoded = new String[20];
        String encoded = "}$/U\005]\"";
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
                        int key;
                        switch (keyIndex % 5) {
                            case 0:
                                key = 46;
                                break;
                            case 1:
                                key = 81;
                                break;
                            case 2:
                                key = 76;
                                break;
                            case 3:
                                key = 54;
                                break;
                            default:
                                key = 96;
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
                // Every character has been transformed: store the result and move to the next
                // literal.
                if (length <= pos) {
                    String value = new String(chars).intern();
                    switch (state) {
                        case 0:
                            decoded[index] = value;
                            index = 2;
                            encoded = "\002q)N\024\\0l\013@";
                            state = 1;
                            break;
                        case 1:
                            decoded[index] = value;
                            index = 3;
                            encoded = "\002q+D\017[!?\026\022K<#@\005Jqq\026";
                            state = 2;
                            break;
                        case 2:
                            decoded[index] = value;
                            index = 4;
                            encoded = "K')X\024]q-F\020B8)RZ\0162#C\016Zqq\026";
                            state = 3;
                            break;
                        case 3:
                            decoded[index] = value;
                            encoded = "](\"U@G?*Y@G\"l[\001B7#D\015K5";
                            state = 4;
                            index = 5;
                            break;
                        case 4:
                            decoded[index] = value;
                            index = 6;
                            encoded = "K')X\024\024q%R@\023q";
                            state = 5;
                            break;
                        case 5:
                            decoded[index] = value;
                            encoded = "\002q9E\005\\\"lD\005C>:S\004\016ll";
                            state = 6;
                            index = 7;
                            break;
                        case 6:
                            decoded[index] = value;
                            encoded = "\002q8W\022I48E@\023q";
                            state = 7;
                            index = 8;
                            break;
                        case 7:
                            decoded[index] = value;
                            encoded = "\002q9E\005\\\"lW\004J4(\026]\016";
                            index = 9;
                            state = 8;
                            break;
                        case 8:
                            decoded[index] = value;
                            encoded = "\002q/D\005O%)\026\024G<)\026]\016";
                            state = 9;
                            index = 10;
                            break;
                        case 9:
                            decoded[index] = value;
                            encoded = "\002q?O\016Mq8O\020Kqq\026";
                            state = 10;
                            index = 11;
                            break;
                        case 10:
                            decoded[index] = value;
                            encoded = "Z(<S@A? OL\016#)W\004G?+\026\023W?/\026\011@7#";
                            state = 11;
                            index = 12;
                            break;
                        case 11:
                            decoded[index] = value;
                            encoded = "\002q?O\016Mq8O\020Kqq\026";
                            state = 12;
                            index = 13;
                            break;
                        case 12:
                            decoded[index] = value;
                            encoded = "\000";
                            state = 13;
                            index = 14;
                            break;
                        case 13:
                            decoded[index] = value;
                            encoded = "\002q+D\017[!?\026\001J5)R@\023q";
                            state = 14;
                            index = 15;
                            break;
                        case 14:
                            decoded[index] = value;
                            encoded = "K')X\024\0167>Y\015\016%$_\023\016$?S\022\016\"'_\020^4(";
                            state = 15;
                            index = 16;
                            break;
                        case 15:
                            decoded[index] = value;
                            encoded = "\002q)@\005@%lB\031^4l\013@";
                            state = 16;
                            index = 17;
                            break;
                        case 16:
                            decoded[index] = value;
                            encoded = "G\"\023T\014A2'S\004";
                            state = 17;
                            index = 18;
                            break;
                        case 17:
                            decoded[index] = value;
                            index = 19;
                            encoded = "@>\023R\011]%9D\002";
                            state = 18;
                            break;
                        case 18:
                            decoded[index] = value;
                            strings = decoded;
                            break outer;
                        default:
                            decoded[index] = value;
                            encoded = "H$ Z@](\"UL\016\"5X\003\016%5F\005\016ll";
                            index = 1;
                            state = 0;
                            break;
                    }
                    break;
                }
                pending = 1;
            }
        }
    }

    /**
     * True for the four contact sync types 100 to 103 inclusive; for example 102 gives true and
     * 104 false.
     */
    static boolean isContactType(int type) {
        return type >= 100 && type <= 103;
    }

    // forUsers selects the user sets or the group sets; added selects which set of the pair receives the ids.
    private void updateIdSets(boolean forUsers, boolean added, List<Long> ids) {
        // Adding ids to one set of a pair removes them from the other, so id 7 added and then
        // removed ends up only in the removed set; addAll on a LinkedHashSet ignores ids already
        // present.
        if (forUsers && added) {
            this.removedUserIds.removeAll(ids);
            this.addedUserIds.addAll(ids);
        } else if (forUsers) {
            this.removedUserIds.addAll(ids);
            this.addedUserIds.removeAll(ids);
        } else if (added) {
            this.removedGroupIds.removeAll(ids);
            this.addedGroupIds.addAll(ids);
        } else {
            this.removedGroupIds.addAll(ids);
            this.addedGroupIds.removeAll(ids);
        }

    }

    /**
     * Types 100 to 102 send the generic add and remove events (1 and 2) to the user sets; only 103
     * sends them to the group sets.
     */
    private static boolean isNotGroupType(int type) {
        return 103 != type;
    }

    /**
     * With typeOnly true only syncType is read from syncInfo; otherwise the events are folded into
     * the id sets and remarks, and count is used only in the log line.
     */
    @Override
    protected final void handleResponse(String syncInfo, List<SyncEvent> events, int count, boolean typeOnly) {
        if (typeOnly) {
            Logger.debug(TAG, strings[12]);

            if (syncInfo != null) {
                try {
                    // The second ':'-separated part is parsed, so "x:101" gives 101; a non-numeric
                    // part is logged and syncType keeps its old value.
                    this.syncType = Integer.parseInt(syncInfo.split(":")[1]);
                } catch (NumberFormatException e) {
                    Logger.error(TAG, strings[5]);
                }
            }
        } else {
            // A TreeMap keyed by sequence replays the events in ascending sequence order whatever
            // order they arrived in; of two events with the same sequence, only the later one in
            // the list is kept.
            TreeMap sortedEvents = new TreeMap();
            Iterator eventIterator = events.iterator();

            while(eventIterator.hasNext()) {
                SyncEvent event = (SyncEvent)eventIterator.next();
                sortedEvents.put(event.getSequence(), event);
            }

            Iterator sortedIterator = sortedEvents.values().iterator();

            while(sortedIterator.hasNext()) {
                SyncEvent event = (SyncEvent)sortedIterator.next();
                List targets;
                // Events sent from the current uid are skipped and change no state, not even
                // syncType.
                if (JCoreInterface.getUid() == event.getFromUid()) {
                    Logger.info(TAG, strings[16]);
                    continue;
                }

                Logger.debug(TAG, strings[6] + event.getEventId() + strings[10] + event.getCreateTime() + strings[11] + event.getSyncType() + strings[17] + event.getEventType() + strings[2] + event.getExtra().toStringUtf8() + strings[8] + event.getTargetList());
                targets = event.getTargetList();
                // Each applied event overwrites syncType, so a batch that mixes types is written
                // under the last event's type.
                this.syncType = event.getSyncType();
                long targetId;
                RemarkEntry parsedEntry;
                switch(event.getEventType()) {
                    // Types 1 and 2 add or remove targets in the user or group sets depending on
                    // the sync type; 5, 7 and 31 add users, 6 and 32 remove users, and 33 and 34
                    // add or remove groups.
                    case 1:
                        this.updateIdSets(isNotGroupType(this.syncType), true, targets);
                        break;
                    case 2:
                        this.updateIdSets(isNotGroupType(this.syncType), false, targets);
                        break;
                    case 5:
                        this.updateIdSets(true, true, targets);
                        break;
                    case 6:
                        this.updateIdSets(true, false, targets);
                        // A removed user also loses any remark edit still pending for it.
                        Iterator targetIterator = targets.iterator();

                        while(targetIterator.hasNext()) {
                            targetId = (Long)targetIterator.next();
                            this.remarks.remove(targetId);
                        }
                        break;
                    case 7:
                        this.updateIdSets(true, true, targets);
                        // All targets were added to the user set above, but only the first gets
                        // the remark. The parsed extra is merged into an existing entry field by
                        // field, so a null field keeps the earlier value: remark "a" followed by
                        // an event carrying only displayName keeps remark "a".
                        targetId = (Long)targets.get(0);
                        parsedEntry = JsonUtils.fromJson(event.getExtra().toStringUtf8(), RemarkEntry.class);
                        RemarkEntry existingEntry = this.remarks.get(targetId);
                        if (existingEntry != null) {
                            if (parsedEntry.displayName != null) {
                                existingEntry.displayName = parsedEntry.displayName;
                            }

                            if (parsedEntry.remark != null) {
                                existingEntry.remark = parsedEntry.remark;
                            }
                        } else {
                            this.remarks.put(targetId, parsedEntry);
                        }
                        break;
                    case 31:
                        this.updateIdSets(true, true, targets);
                        break;
                    case 32:
                        this.updateIdSets(true, false, targets);
                        break;
                    case 33:
                        this.updateIdSets(false, true, targets);
                        break;
                    case 34:
                        this.updateIdSets(false, false, targets);
                        break;
                    // Types 35 and 36 set the session flag to 1 or 0 and leave the id sets
                    // unchanged.
                    case 35:
                        SessionManager.setFlag(1);
                        break;
                    case 36:
                        SessionManager.setFlag(0);
                }
            }

            Logger.debug(TAG, strings[4] + count + strings[13] + this.syncType + strings[9] + this.addedUserIds + strings[7] + this.removedUserIds + strings[15] + this.addedGroupIds + strings[3] + this.removedGroupIds + strings[14]);
        }
    }

    /**
     * A full sync starts the refetch task for syncType and reports success at once, without
     * waiting for that task. An incremental sync loads info for every collected user and group id
     * and applies the changes in the loaders' callbacks.
     */
    @Override
    protected final void handleRequest(List<SyncEvent> events, boolean fullSync, final BasicCallback callback) {
        if (fullSync) {
            Logger.debug(TAG, strings[1] + this.syncType);
            // An unrecognized type starts no task but still reports success.
            switch(this.syncType) {
                case 100:
                    (new GetFriendListTask(null, false)).execute();
                    break;
                case 101:
                    (new GetBlackListTask(null, false)).execute();
                    break;
                case 102:
                    (new GetNoDisturbListTask(false)).execute();
                    break;
                case 103:
                    (new GetBlockedGroupsTask(null, false)).execute();
            }

            CallbackUtils.invoke(callback, 0, strings[0]);
        } else {
            // Added and removed ids are loaded together; the sets of a pair are disjoint, so no id
            // appears twice in a list.
            ArrayList userIds = new ArrayList(this.addedUserIds);
            userIds.addAll(this.removedUserIds);
            ArrayList groupIds = new ArrayList(this.addedGroupIds);
            groupIds.addAll(this.removedGroupIds);
            // With nothing to load, success is reported at once; this return also skips the event
            // save at the end of the method.
            if (userIds.isEmpty() && groupIds.isEmpty()) {
                CallbackUtils.invoke(callback, 0, strings[0]);
                return;
            }

            // The last load to finish writes and calls back; a failed load calls back once.
            final AtomicInteger pending = new AtomicInteger(userIds.isEmpty() || groupIds.isEmpty() ? 1 : 2);
            if (!userIds.isEmpty()) {
                UserInfoBatchLoader.load(userIds, new UserInfoBatchLoader.ResultCallback() {
                    @Override
                    public final void gotResult(int code, String message, List<String> result) {
                        // A success decrements the counter and carries on only when it reaches 0;
                        // a failure swaps in -1 and carries on only if the old value was positive.
                        // With two loads, success turns 2 into 1 and returns, then success turns 1
                        // into 0 and writes. If the first load fails, 2 becomes -1 and the error
                        // is reported, and the later success turns -1 into -2 and returns.
                        if (code == 0 ? pending.decrementAndGet() != 0 : pending.getAndSet(-1) <= 0) {
                            return;
                        }
                        // Storage is written only on success, chosen by syncType and using the
                        // sets as they stand when the last load returns.
                        if (code == 0) {
                            // One ContentValues is reused, and the second put replaces the same
                            // key, so added groups get 1 and removed groups get 0.
                            ContentValues values = new ContentValues();
                            switch(ContactSyncTask.this.syncType) {
                                case 100:
                                    UserInfoStorage.getInstance().updateRemarks(ContactSyncTask.this.remarks);
                                    UserInfoStorage.removeFriends(ContactSyncTask.this.removedUserIds);
                                    break;
                                case 101:
                                    UserInfoStorage.setInBlacklist(ContactSyncTask.this.addedUserIds, true);
                                    UserInfoStorage.setInBlacklist(ContactSyncTask.this.removedUserIds, false);
                                    break;
                                case 102:
                                    UserInfoStorage.setNoDisturb(ContactSyncTask.this.addedUserIds, true);
                                    UserInfoStorage.setNoDisturb(ContactSyncTask.this.removedUserIds, false);
                                    // strings[19] names the group column set for type 102, and
                                    // strings[18] below names the one set for type 103.
                                    values.put(ContactSyncTask.strings[19], 1);
                                    GroupStorage.update(ContactSyncTask.this.addedGroupIds, values);
                                    values.put(ContactSyncTask.strings[19], 0);
                                    GroupStorage.update(ContactSyncTask.this.removedGroupIds, values);
                                    break;
                                case 103:
                                    values.put(ContactSyncTask.strings[18], 1);
                                    GroupStorage.update(ContactSyncTask.this.addedGroupIds, values);
                                    values.put(ContactSyncTask.strings[18], 0);
                                    GroupStorage.update(ContactSyncTask.this.removedGroupIds, values);
                            }
                        }

                        // The caller's callback receives the loader's own code and message,
                        // whether it succeeded or failed.
                        CallbackUtils.invoke(callback, code, message);
                    }
                });
            }

            // Each group id is wrapped in a GroupEntity with a null second argument and keyed by
            // id in insertion order for the batch info request.
            if (!groupIds.isEmpty()) {
                LinkedHashMap groups = new LinkedHashMap();
                Iterator groupIterator = groupIds.iterator();

                while(groupIterator.hasNext()) {
                    long groupId = (Long)groupIterator.next();
                    GetGroupInfoListTaskMng.GroupEntity entity = new GetGroupInfoListTaskMng.GroupEntity(groupId, null);
                    groups.put(groupId, entity);
                }

                (new GetGroupInfoListTask(SessionManager.getUserId(), groups, new GetGroupInfoListTask.GetGroupInfoInBatchCallback() {
                    @Override
                    public final void gotResult(int code, String message, Map<Long, GetGroupInfoListTaskMng.GroupEntity> result) {
                        // Follows the same counter rule as the user callback, so whichever load
                        // finishes last performs the same storage writes.
                        if (code == 0 ? pending.decrementAndGet() != 0 : pending.getAndSet(-1) <= 0) {
                            return;
                        }
                        if (code == 0) {
                            ContentValues values = new ContentValues();
                            switch(ContactSyncTask.this.syncType) {
                                case 100:
                                    UserInfoStorage.getInstance().updateRemarks(ContactSyncTask.this.remarks);
                                    UserInfoStorage.removeFriends(ContactSyncTask.this.removedUserIds);
                                    break;
                                case 101:
                                    UserInfoStorage.setInBlacklist(ContactSyncTask.this.addedUserIds, true);
                                    UserInfoStorage.setInBlacklist(ContactSyncTask.this.removedUserIds, false);
                                    break;
                                case 102:
                                    UserInfoStorage.setNoDisturb(ContactSyncTask.this.addedUserIds, true);
                                    UserInfoStorage.setNoDisturb(ContactSyncTask.this.removedUserIds, false);
                                    values.put(ContactSyncTask.strings[19], 1);
                                    GroupStorage.update(ContactSyncTask.this.addedGroupIds, values);
                                    values.put(ContactSyncTask.strings[19], 0);
                                    GroupStorage.update(ContactSyncTask.this.removedGroupIds, values);
                                    break;
                                case 103:
                                    values.put(ContactSyncTask.strings[18], 1);
                                    GroupStorage.update(ContactSyncTask.this.addedGroupIds, values);
                                    values.put(ContactSyncTask.strings[18], 0);
                                    GroupStorage.update(ContactSyncTask.this.removedGroupIds, values);
                            }
                        }

                        CallbackUtils.invoke(callback, code, message);
                    }
                }, false)).execute();
            }
        }

        // Reached on the full-sync path and whenever loads were started; the events are saved
        // without checking any load outcome.
        SyncEventStore.getInstance().save(0L, events);
    }

    public class RemarkEntry {

        @Expose
        public String remark;
        @Expose
        public String displayName;

    }
}
