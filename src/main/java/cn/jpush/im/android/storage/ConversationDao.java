/*
 * Reads and writes conversation rows through DbAccess, turning cursor rows into ConversationImpl
 * objects and ConversationImpl objects back into ContentValues. Every query passes STRINGS[9] as
 * the table argument, and all column names, SQL fragments and log texts come from the STRINGS
 * array, which the static initializer fills before any method runs. A conversation is keyed by
 * type and target id, plus target app key for every non-group type; buildTypeSelection and
 * buildWhereArgs produce matching field and argument lists for that key. New conversations go
 * through createConversation under a shared lock, which also runs table-creation SQL keyed by
 * values derived from hashKey. Rows read back get their titles and avatars from user and group
 * caches, and may trigger info requests and a background app-key write.
 */
package cn.jpush.im.android.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.conversation.ConversationImpl;
import cn.jpush.im.android.conversation.MessageContent;
import cn.jpush.im.android.conversation.MessageRecord;
import cn.jpush.im.android.storage.tables.MessageTable;
import cn.jpush.im.android.tasks.Continuation;
import cn.jpush.im.android.tasks.Task;
import cn.jpush.im.android.utils.Flags;
import cn.jpush.im.android.utils.Logger;
import cn.jpush.im.android.utils.StringUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static, so callers use the class directly, and the only shared state is STRINGS
 * and the lock.
 */
public final class ConversationDao {
    /**
     * Decoded texts indexed by position; every use below is by fixed index, so reordering the
     * encoded array changes which column, SQL fragment or message each call uses.
     */
    private static final String[] STRINGS;
    private static final Object lock = new Object();

    // Strings are stored XOR-encoded and decoded once when the class is loaded.
    static {
        String[] encoded = {
                "[Eh$", "[]j&3[cy1&DYa", "[]j&3[cq%", "lSv73]Oy5?@R\\ 9", "IUv%\025@Rn$$\\]l(9A\0068(8Y]t(2\017Ly37BYl$$\\\02085/_Y8|v", "\003\034l $HYl\0102\017\0018", "\003\034y1&dYaak\017", "ZRj$7Kc{/\"", "JDl37", "ELm2>p_w/ JNk \"FSv", "BO\177\036\"N^t$\011A]u$",
                "G]k)\035JE\"a\"NN\177$\"fX8|v", "G]k)\035JE\"a%ZZ~(.\017\0018", "\003\034y1&dYaak\017", "\017kP\004\004j\034", "|yT\004\025{\034[\016\003ah0k\177\017}Ka5@Iv5vinW\014vELm2>p_w/ JNk \"FSv", "C]l$%[cl$.[", "C]l$%[c| \"J", "C]l$%[cl8&J", "LSm/\"\017\0018", "LSm/\"", "LN} \"J\177w/ JNk \"FSv{vFRn :FX817]]u$\"JNkmv[Eh$v\022\034",
                "BO\177\036", "NOa/5\017Y`(%[O8\">J_s{vFRn :FX817]]u$\"JNkmv[Eh$v\022\034", "LN} \"J\177w/ JNk \"FSvo3WUk5%", "JDq2\"\\\034{)3LW\"a?AJy-?K\034h $NQ}53]O4a\"VL}ak\017", "]Y{$?YYG2#L_}2%", "BYk27HY857MP}{v", "LN} \"J\177w/ JNk \"FSvo3WUk5%nOa/5", "\017\024G(2\017uV\025\023hyJa\006}uU\000\004v\034S\004\017\017}M\025\031fr[\023\023byV\025z\017Qk&\011[Eh$v{y@\025z\017_w/\"JRla\002jdLmvLN} \"Jcl(;J\034Q\017\002j{]\023z\017Ol \"ZO8\025\023wh4a%JNn$$pQk&\011FX8\010\030{y_\004\004\003\034~39Bcv ;J\034L\004\016{\0208'$@QG &_W}8v{y@\025z\017Hy31JHG &_W}8v{y@\025z\017Qk&\011JDl37\\\034L\004\016{\0208)7YYG33NX8\010\030{y_\004\004\003\034m/$J_}(&[c{/\"\017uV\025\023hyJmv]Y{$?_HG,\"FQ}a\037ah]\006\023}\025", "ln]\000\002j\034L\000\024cy8\010\020\017rW\025vjdQ\022\002|\034", "FX8|v\020", "LN} \"J\177w/ JNk \"FSv",
                "BYk27HYG", "LN} \"J\177w/ JNk \"FSv{vHNw4&\017U|a?\\\034v.\"\017]8/#B^}3", "ZL| \"J\177w/ JNk \"FSv", "\003\034l $HYl\0102\017\0018", "ZL| \"J\177w/ JNk \"FSv{v[]j&3[u|a?\\\034v4:C\02085/_Y8|v", "NJy57]", "_]j23cSv&\037K\0068(2\017Uka8@H8 vAIu#3]", "_]j23cSv&\037K\0068$;_Haa?K\034", "C]k5\011]Yy%\011BO\177\036?K", "FX", "[Ul-3",
                "C]l$%[c| \"J\034\\\004\005l", "ZL| \"Jjy-#JO\"a", "ZL| \"Jjy-#JO", "ZL| \"Jjy-#JO\"a\"NN\177$\"fX8(%\017Rm-:\003\034l8&J\034%a", "IU`\000&_w}8", "HNw4&\017Uv'9\017Qq2%FR\177mv]Yi43\\H}%", "LSv73]Oy5?@R\"a", "ZO}3vFR~.vBUk2?A[4a$JMm$%[Y|", "BYk27HY857MP}{v", "IU`\000&_w}8l\017Hy31JH8(2\017Uka8ZPt", "^I}3/lSv73]Oy5?@R",
                "[Ul-3\017Zj.;\017Rq\"=A]u$l\017", "AU{*8NQ}a?\\\034},&[E4a\"FHt$v\022\034l $HYla?K", "HNw4&\017Ry,3\017Uka3BLl8", "[Ul-3\017[q73A\0068", "ZO}3vFR~.vFO8/#CP4a\"FHt$v\022\034l $HYla?K", "[Ul-3\017Zj.;\017[j.#_\034v ;J\0068", "HNw4&\017Uv'9\017Uka8ZPtmv[Ul-3\017\001857][}5vFX", "[Ul-3\017Zj.;\017Rw53\017Ry,3\025\034", "NJy57]\0068", "KYt$\"J\177w/ JNk \"FSv{vFRn :FX817]]u$\"JNkmv[Eh$v\022\034", "\003\034y1&dYaak\017"
        };
        // One decoded entry per encoded entry, kept at the same index.
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
    }

    /**
     * XORs each character with a key picked by its position modulo 5, so positions 0, 5 and 10 use
     * 47 while position 7 uses 24; applying the same operation twice restores the input. The
     * result is interned, so equal decoded texts share one String instance.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 86;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Returns the STRINGS[10] column of every row, the same column cursorToConversation stores as
     * the owner username; the list is empty when the query gives no cursor or no rows.
     */
    public static List<String> listConversationKeys() {

        Cursor cursor = DbAccess.query(STRINGS[9], new String[]{STRINGS[10]}, null, null, null, null);
        return readTargetIds(cursor);
    }

    /**
     * Appends one ConversationImpl per row, ordered by STRINGS[44], to the caller's list and
     * returns that same list. Each row goes through cursorToConversation, so loading may start
     * user or group info requests and a background app-key write.
     */
    protected static <T extends Conversation> List<T> getAllConversations(List<T> list) {
        Cursor cursor = DbAccess.query(STRINGS[9], null, null, null, STRINGS[44], null);
        return fillConversations(cursor, list);
    }

    /**
     * Reads STRINGS[7], the column clearUnreadCount sets to 0, from rows matching the conversation
     * key; with several matching rows the last one read wins, and no row gives 0.
     */
    protected static int getUnreadCount(ConversationType type, String targetId, String targetAppKey) {
        String selection = buildTypeSelection(type);
        String[] selectionArgs = buildWhereArgs(type, targetId, targetAppKey);
        Cursor cursor = DbAccess.query(STRINGS[9], new String[]{STRINGS[7]}, selection, selectionArgs, null, null);
        return readUnreadCount(cursor);
    }

    /**
     * Writes the latest-message type, text and time columns asynchronously. Only text and prompt
     * messages contribute text, and any other content type stores an empty string. A null message
     * resets the type to text and the text to empty, but it leaves the time column unchanged.
     */
    protected static Task<Boolean> updateLatestMessage(ConversationType type, String targetId, String targetAppKey, Message message) {
        ContentValues values = new ContentValues();
        if(null != message) {
            values.put(STRINGS[18], message.getContentType().toString());
            String text = "";
            if(ContentType.text == message.getContentType()) {
                // The content type was checked just above, so this cast and the prompt cast below
                // match the type the message reports.
                TextContent content = (TextContent) message.getContent();
                text = content.getText();
            } else if(ContentType.prompt == message.getContentType()) {
                PromptContent content = (PromptContent) message.getContent();
                text = content.getPromptText();
            }
            values.put(STRINGS[16], text);
            values.put(STRINGS[17], message.getCreateTime());
        } else {
            values.put(STRINGS[18], ContentType.text.toString());
            values.put(STRINGS[16], "");
        }
        return updateConversation(type, targetId, targetAppKey, values);
    }

    /**
     * Zeroes STRINGS[7], the column getUnreadCount reads, through the asynchronous update path.
     */
    protected static Task<Boolean> clearUnreadCount(ConversationType type, String targetId, String targetAppKey) {
        ContentValues values = new ContentValues();
        values.put(STRINGS[7], 0);
        return updateConversation(type, targetId, targetAppKey, values);
    }

    /**
     * Unlike the neighbouring setters, this runs synchronously through updateValues and returns
     * whether DbAccess.update reported success.
     */
    protected static boolean updateExtra(ConversationType type, String targetId, String targetAppKey, String extra) {
        ContentValues values = new ContentValues();
        values.put(STRINGS[8], extra);
        return updateValues(type, targetId, targetAppKey, values);
    }

    /**
     * Stores the path in STRINGS[38], the same column toContentValues fills from an existing
     * avatar file.
     */
    protected static Task<Boolean> updateAvatar(ConversationType type, String targetId, String targetAppKey, String path) {
        ContentValues values = new ContentValues();
        values.put(STRINGS[38], path);
        return updateConversation(type, targetId, targetAppKey, values);
    }

    /**
     * Stores the title in STRINGS[43], which toContentValues also writes, while
     * cursorToConversation derives the title from caches instead of reading it.
     */
    protected static Task<Boolean> setTitle(ConversationType type, String targetId, String targetAppKey, String title) {
        ContentValues values = new ContentValues();
        values.put(STRINGS[43], title);
        return updateConversation(type, targetId, targetAppKey, values);
    }

    /**
     * A null cursor returns the list untouched, with nothing to close. Otherwise the cursor is
     * closed exactly once: before rethrowing a failure, or after the loop. An empty cursor skips
     * the loop and is simply closed. readUnreadCount, readFirstConversation and readTargetIds
     * follow the same pattern.
     */
    private static <T extends Conversation> List<T> fillConversations(Cursor cursor, List<T> list) {

        if(cursor != null && cursor.getCount() > 0) {
            try {
                while(cursor.moveToNext()) {
                    ConversationImpl conv = cursorToConversation(cursor);
                    // The cast is unchecked, so the caller's element type must accept
                    // ConversationImpl; a mismatch only surfaces when the caller reads the
                    // elements.
                    list.add((T) conv);
                }
            } catch (Throwable e) {
                cursor.close();
                throw e;
            }
        } else if(cursor == null) {
            return list;
        }
        cursor.close();
        return list;
    }

    /**
     * Picks a display title and, when a local file exists, an avatar path. A non-empty title
     * argument always wins. Otherwise a single chat with cached user info tries the note name,
     * then the nickname, then the target id, and one without cached info uses the target id. A
     * group tries the group name, uses the target id when no group info is cached, and asks
     * GroupInfoCache.getGroupTitle when info exists but the name is empty. Other types get neither
     * a title nor an avatar.
     */
    private static void fillTitleAndAvatar(ConversationImpl conv, String title) {
        ConversationType type = conv.getType();
        String targetId = conv.getTargetId();
        String targetAppKey = conv.getTargetAppKey();

        File avatarFile = null;
        // The avatar comes from cached user info even when an explicit title is passed in.
        if(ConversationType.single == type) {
            UserInfo userInfo = UserInfoCache.getUserInfo(targetId, targetAppKey);
            if(userInfo != null) {
                avatarFile = userInfo.getAvatarFile();
                if(TextUtils.isEmpty(title)) {
                    if(!TextUtils.isEmpty(userInfo.getNotename())) {
                        Logger.debug(STRINGS[3], STRINGS[62] + userInfo.getNotename());
                        title = userInfo.getNotename();
                        conv.setTitle(title);
                    } else if (TextUtils.isEmpty(userInfo.getNickname())) {
                        Logger.debug(STRINGS[3], STRINGS[56]);
                        conv.setTitle(targetId);
                    } else {
                        Logger.debug(STRINGS[3], STRINGS[55] + userInfo.getNickname());
                        title = userInfo.getNickname();
                        conv.setTitle(title);
                    }
                } else {
                    Logger.debug(STRINGS[3], STRINGS[58] + title);
                    conv.setTitle(title);
                }
            } else {
                if(TextUtils.isEmpty(title)) {
                    Logger.debug(STRINGS[3], STRINGS[59]);
                    conv.setTitle(targetId);
                } else {
                    Logger.debug(STRINGS[3], STRINGS[58] + title);
                    conv.setTitle(title);
                }
            }
        } else if(ConversationType.group == type) {
            // Group target ids must be numeric; a non-numeric id throws NumberFormatException out
            // of this method.
            long groupId = Long.parseLong(conv.getTargetId());
            GroupInfo groupInfo = GroupInfoCache.getGroupInfo(groupId);
            if(groupInfo != null) {
                avatarFile = groupInfo.getAvatarFile();
            }
            if(TextUtils.isEmpty(title)) {
                if(groupInfo != null && !TextUtils.isEmpty(groupInfo.getGroupName())) {
                    Logger.debug(STRINGS[3], STRINGS[60] + groupInfo.getGroupName());
                    title = String.valueOf(groupInfo.getGroupName());
                    conv.setTitle(title);
                } else if(groupInfo == null) {
                    Logger.debug(STRINGS[3], STRINGS[61]);
                    conv.setTitle(targetId);
                } else {
                    Logger.debug(STRINGS[3], STRINGS[57]);
                    // Reached when groupInfo exists but has an empty name and the title is still
                    // null or empty, so the cache supplies the title.
                    title = GroupInfoCache.getGroupTitle(groupId, title);
                    conv.setTitle(title);
                }
            } else {
                Logger.debug(STRINGS[3], STRINGS[58] + title);
                conv.setTitle(title);
            }
        }

        // A path is set only for a file that exists on disk; otherwise the conversation's avatar
        // path is left as it was.
        if(avatarFile != null && avatarFile.exists()) {
            Logger.debug(STRINGS[3], STRINGS[63] + avatarFile.getAbsolutePath());
            conv.setAvatarPath(avatarFile.getAbsolutePath());
        }

    }

    /**
     * Maps the row the cursor is positioned on to a ConversationImpl. Besides copying columns, it
     * fills the title from caches, may schedule a background write of a missing app key, may
     * request uncached group or user info, and recomputes the owner app key with hashKey.
     */
    private static ConversationImpl cursorToConversation(Cursor cursor) {
        if(cursor == null) {
            return null;
        }

        String targetId = cursor.getString(cursor.getColumnIndex(STRINGS[2]));
        // valueOf throws IllegalArgumentException when the stored type text, or the content type
        // text below, is not an enum constant name, and NullPointerException when the column is
        // null.
        ConversationType type = ConversationType.valueOf(cursor.getString(cursor.getColumnIndex(STRINGS[0])));
        ConversationImpl conv = new ConversationImpl();
        conv.setId(cursor.getString(cursor.getColumnIndex(STRINGS[42])));
        conv.setTargetId(targetId);
        conv.setType(type);
        conv.setLatestType(ContentType.valueOf(cursor.getString(cursor.getColumnIndex(STRINGS[18]))));
        conv.setLatestText(cursor.getString(cursor.getColumnIndex(STRINGS[16])));
        conv.setLastMsgDate(cursor.getLong(cursor.getColumnIndex(STRINGS[17])));
        conv.setUnreadCount(cursor.getInt(cursor.getColumnIndex(STRINGS[7])));
        conv.setOwnerUsername(cursor.getString(cursor.getColumnIndex(STRINGS[10])));
        conv.setExtra(cursor.getString(cursor.getColumnIndex(STRINGS[8])));
        // Passing a null title means the stored STRINGS[43] column plays no part here; the title
        // comes from the user or group caches or falls back to the target id.
        fillTitleAndAvatar(conv, null);
        String appKey = cursor.getString(cursor.getColumnIndex(STRINGS[1]));

        if(TextUtils.isEmpty(appKey) && type == ConversationType.single) {
            // A single conversation stored without an app key falls back to this app's key
            appKey = JCoreInterface.getAppKey();
            conv.setTargetAppKey(JCoreInterface.getAppKey());
            // When the flag allows, the missing key is written back to single rows with this
            // target id, so later loads find it. The update runs asynchronously and is not
            // awaited.
            if(Flags.isAvailable(STRINGS[48])) {
                if(targetId != null) {
                    ContentValues values = new ContentValues();
                    values.put(STRINGS[1], JCoreInterface.getAppKey());
                    DbAccess.updateAsync(STRINGS[9], values, StringUtils2.buildSelection(new String[]{STRINGS[0], STRINGS[2]}),
                            new String[]{ConversationType.single.toString(), targetId});
                } else {
                    Logger.warn(STRINGS[3], STRINGS[53]);
                    Task.forResult(false);
                }
            } else {
                Task.forResult(false);
            }

        } else {
            conv.setTargetAppKey(appKey);
        }

        if(type == ConversationType.group) {
            // parseLongId returns -1 for empty or non-numeric ids, and that value skips the
            // request.
            long groupId = parseLongId(targetId);
            if(-1 != groupId) {
                if(!GroupInfoCache.contains(groupId)) {
                    Logger.debug(STRINGS[3], STRINGS[49]);
                    // Only the request matters here; the callback ignores its result.
                    JMessageClient.getGroupInfo(groupId, new GetGroupInfoCallback() {
                        @Override
                        public void gotResult(int status, String desc, GroupInfo data) {

                        }
                    });
                }
            }
        } else if (!AppKeyChecker.isUserCached(targetId, appKey)) {
            // Reached for every non-group type, including single rows whose app key was just
            // filled in, and the lookup uses that filled key.
            Logger.debug(STRINGS[3], STRINGS[51]);
            JMessageClient.getUserInfo(targetId, appKey, new GetUserInfoCallback() {
                @Override
                public void gotResult(int status, String desc, UserInfo data) {

                }
            });
        }

        // Derived exactly as createConversation derives it, so it matches the value passed to
        // MessageTable.createTableSql there; for example, target "a" with key "b" gives
        // STRINGS[33] + "3105".
        String hash = hashKey(conv.getTargetId(), conv.getTargetAppKey());
        String ownerAppKey = STRINGS[33] + hash;
        conv.setOwnerAppKey(ownerAppKey);
        conv.setLastReadMsgId(cursor.getLong(cursor.getColumnIndex(STRINGS[41])));
        Logger.debug(STRINGS[3], STRINGS[52] + conv.getOwnerAppKey());
        Logger.debug(STRINGS[3], STRINGS[50] + conv);
        return conv;
    }

    /**
     * Returns the id as a long, or -1 for null, empty or non-numeric text; for example, "42" gives
     * 42 and "g42" gives -1. Numbers outside the long range also throw NumberFormatException and
     * give -1.
     */
    private static long parseLongId(String id) {
        long gid = -1;

        try {
            if (!TextUtils.isEmpty(id)) {
                gid = Long.parseLong(id);
            } else {
                Logger.info(STRINGS[3], STRINGS[40] + id);
            }
        } catch (NumberFormatException e) {
            Logger.info(STRINGS[3], STRINGS[39]);
        }

        return gid;
    }

    /**
     * Deletes matching rows asynchronously and removes the avatar file only if the delete task
     * reports true. A null type or target id returns a finished false task without touching the
     * database.
     */
    static Task<Boolean> deleteConversation(ConversationType type, String targetId, String targetAppKey, final String avatarPath) {
        String selection = null;
        String[] selectionArgs = null;
        if(type == null || targetId == null) {
            Logger.warn(STRINGS[3], STRINGS[64] + type + STRINGS[36] + targetId + STRINGS[65] + targetAppKey);
            return Task.forResult(false);
        }

        selection = buildTypeSelection(type);
        selectionArgs = buildWhereArgs(type, targetId, targetAppKey);
        return DbAccess.deleteAsync(STRINGS[9], selection, selectionArgs).continueWith(new Continuation<Boolean, Boolean>() {
            @Override
            public Boolean then(Task<Boolean> task) throws Exception {
                // Boolean.TRUE.equals treats a null task result as false, so the file is kept.
                boolean deleted = Boolean.TRUE.equals(task.getResult());
                if(deleted && avatarPath != null) {
                    FileCleaner.delete(avatarPath);
                }
                
                return deleted;
            }
        });
    }

    /**
     * Returns the first matching row, or null for a null type or target id, a disabled flag, or no
     * match.
     */
    protected static ConversationImpl findConversation(ConversationType type, String targetId, String targetAppKey) {
        String selection = null;
        String[] selectionArgs = null;

        if(type == null || targetId == null) {
            Logger.warn(STRINGS[3], STRINGS[4] + type + STRINGS[5] + targetId + STRINGS[6] + targetAppKey);
            return null;
        }
        selection = buildTypeSelection(type);
        selectionArgs = buildWhereArgs(type, targetId, targetAppKey);
        return queryConversation(selection, selectionArgs);
    }

    private static int readUnreadCount(Cursor cursor) {
        int count = 0;
        if(cursor != null && cursor.getCount() > 0) {
            try {
                while(cursor.moveToNext()) {
                    // Each row overwrites count, so the last row's value is returned.
                    count = cursor.getInt(cursor.getColumnIndex(STRINGS[7]));
                }
            } catch (Throwable e) {
                cursor.close();
                throw e;
            }
        } else if(cursor == null) {
            return count;
        }
        cursor.close();

        return count;
    }

    /**
     * Converts only the first row and ignores any others. A null cursor and an empty cursor both
     * give null, but only the empty one is closed.
     */
    private static ConversationImpl readFirstConversation(Cursor cursor) {
        ConversationImpl conversation = null;
        if(cursor != null && cursor.getCount() > 0) {
            try {
                if(cursor.moveToFirst()) {
                    conversation = cursorToConversation(cursor);
                }
            } catch (Throwable e) {
                cursor.close();
                throw e;
            }
        } else if(cursor == null) {
            return null;
        }
        cursor.close();
        return conversation;
    }

    /**
     * When the STRINGS[54] flag is unavailable, no query runs and null is returned.
     */
    private static ConversationImpl queryConversation(String selection, String[] selectionArgs) {
        if(!Flags.isAvailable(STRINGS[54])) {
            return null;
        }
        // Uses the same STRINGS[44] ordering as getAllConversations, so with several matches the
        // first one in that order is returned.
        Cursor cursor = DbAccess.query(STRINGS[9], null, selection, selectionArgs, STRINGS[44], null);
        return readFirstConversation(cursor);
    }

    /**
     * Matches on type and target id only, like the group selection from buildTypeSelection, with
     * the id turned back into text; for example, 1001 is bound as "1001". A null type or a group
     * id of 0 returns null without a query.
     */
    protected static ConversationImpl getConversationByGroupId(ConversationType type, long groupId) {
        if(null != type && 0 != groupId) {
            String[] fields = {STRINGS[0], STRINGS[2]};
            String selection = StringUtils2.buildSelection(fields);
            String[] selectionArgs = new String[2];
            selectionArgs[0] = type.toString();
            selectionArgs[1] = String.valueOf(groupId);
            return queryConversation(selection, selectionArgs);
        } else {
            return null;
        }
    }

    /**
     * Returns the cached conversation when ConversationCache already has one for the key, and
     * writes nothing in that case. Otherwise it builds a new ConversationImpl, runs table-creation
     * SQL for it, fills the title and avatar, attaches any pending group message, and stores its
     * row. The row is written synchronously when isSync is false and through chained tasks when it
     * is true. Returns null when the flag is off, the key is incomplete, or a group id is not
     * numeric.
     */
    protected static ConversationImpl createConversation(ConversationType type, String targetId, String targetAppKey, String title, long timeInMills, boolean isSync) {
        if(!Flags.isAvailableWithCallback(STRINGS[32], null)) {
            return null;
        }
        if(type == null || TextUtils.isEmpty(targetId)) {
            Logger.info(STRINGS[3], STRINGS[21] + type + STRINGS[5] + targetId);
            return null;
        }

        // Validating here keeps the later Long.parseLong calls for groups, in fillTitleAndAvatar
        // and below, from failing on a new conversation.
        if(type == ConversationType.group) {
            try {
                Long.parseLong(targetId);
            } catch (NumberFormatException e) {
                Logger.error(STRINGS[3], STRINGS[34], e);
                return null;
            }
        }

        // Both null and "" resolve to this app's key before the cache lookup, so they find the
        // same conversation.
        if(ConversationType.single == type && TextUtils.isEmpty(targetAppKey)) {
            targetAppKey = JCoreInterface.getAppKey();
        }

        // The lock spans the cache lookup and every creation step, so concurrent calls of this
        // method run those steps one at a time.
        synchronized (lock) {
            ConversationImpl conversation = ConversationCache.getInstance().getConversation(type, targetId, targetAppKey);
            if(conversation == null) {
                conversation = new ConversationImpl();
                conversation.setType(type);
                conversation.setTargetId(targetId);
                conversation.setLastMsgDate(timeInMills);
                conversation.setTargetAppKey(targetAppKey);

                // Both values are the same hashKey result and differ only by the prefixes
                // STRINGS[22] and STRINGS[33] added below.
                String convUserName = hashKey(conversation.getTargetId(), conversation.getTargetAppKey());
                String convAppKey = hashKey(conversation.getTargetId(), conversation.getTargetAppKey());
                conversation.setOwnerUsername(STRINGS[22] + convUserName);
                conversation.setOwnerAppKey(STRINGS[33] + convAppKey);
                Logger.debug(STRINGS[3], STRINGS[27] + conversation.getOwnerAppKey());
                String tableName = conversation.getOwnerUsername();
                // The owner username is spliced into this SQL, and the owner app key is handed to
                // MessageTable, so both must be set before these statements run.
                DbAccess.execSQL(STRINGS[30] + tableName + STRINGS[29]);
                DbAccess.execSQL(MessageTable.createTableSql(conversation.getOwnerAppKey()));

                fillTitleAndAvatar(conversation, title);
                // Attach a pending latest message to a new group conversation
                if (ConversationType.group == conversation.getType()) {
                    final long groupId = Long.parseLong(conversation.getTargetId());
                    if (GroupFetchHelper.hasLatestMessage(groupId)) {
                        MessageContent lastMsg = GroupFetchHelper.getLatestContent(groupId);
                        // The stored time is scaled by 1000, so a value of 5 becomes 5000 before
                        // it is passed to createMessage.
                        long lastMsgTime = GroupFetchHelper.getLatestTime(groupId) * 1000L;
                        // The pending message is removed from GroupFetchHelper only when
                        // createMessage returns non-null, so a failed attempt keeps it for a later
                        // one.
                        if (null != conversation.createMessage(lastMsg, "", STRINGS[26], "", lastMsgTime, 0L, "")) {
                            GroupFetchHelper.removeLatestMessage(groupId);
                        }
                    }
                }

                // Synchronous path: count the matching rows, then update by id or insert.
                if(!isSync) {
                    ContentValues values = toContentValues(conversation);
                    boolean isExist = false;
                    ConversationType convType = conversation.getType();
                    String convTargetId = conversation.getTargetId();
                    String convTargetAppKey = conversation.getTargetAppKey();
                    if(Flags.isAvailable(STRINGS[24])) {
                        if(convType != null && convTargetId != null) {
                            String selection = buildTypeSelection(convType);
                            String[] selectionArgs = buildWhereArgs(convType, convTargetId, convTargetAppKey);
                            // countWithSelection runs the count query on the calling thread before
                            // the write.
                            if(countWithSelection(selection, selectionArgs) > 0) {
                                isExist = true;
                            } else {
                                isExist = false;
                            }
                        } else {
                            Logger.warn(STRINGS[3], STRINGS[25] + convType + STRINGS[5] + convTargetId + STRINGS[6] + convTargetAppKey);
                            isExist = false;
                        }
                    } else {
                        isExist = false;
                    }

                    // The update targets the row by conversation id through the STRINGS[31]
                    // clause, not by the type and target key used for the existence check.
                    if(isExist) {
                        String where = STRINGS[31];
                        DbAccess.update(STRINGS[9], values, where, new String[]{conversation.getId()});
                    } else DbAccess.insert(STRINGS[9], values);
                } else {
                    // Asynchronous path: the same existence check and update-or-insert, chained as
                    // tasks, so the conversation is returned before its row is written.
                    final ContentValues values = toContentValues(conversation);
                    ConversationType convType = conversation.getType();
                    String convTargetId = conversation.getTargetId();
                    String convTargetAppKey = conversation.getTargetAppKey();
                    Task<Boolean> existTask;
                    if(!Flags.isAvailable(STRINGS[28])) {
                        existTask = Task.forResult(false);
                    } else if(convType != null && convTargetId != null) {
                        String selection = buildTypeSelection(convType);
                        String[] selectionArgs = buildWhereArgs(convType, convTargetId, convTargetAppKey);
                        String sql = STRINGS[15];
                        if (!TextUtils.isEmpty(selection)) {
                            sql += STRINGS[14] + selection;
                        }
                        // Turns the cursor into a count with readCount, which closes it, and then
                        // turns the count into an existence flag.
                        existTask = DbAccess.rawQueryAsync(sql, selectionArgs).continueWith(new Continuation<Cursor, Integer>() {
                            @Override
                            public Integer then(Task<Cursor> task) throws Exception {
                                return readCount(task.getResult());
                            }
                        }).continueWith(new Continuation<Integer, Boolean>() {
                            @Override
                            public Boolean then(Task<Integer> task) throws Exception {
                                return task.getResult() > 0;
                            }
                        });
                    } else {
                        Logger.warn(STRINGS[3], STRINGS[23] + convType + STRINGS[5] + convTargetId + STRINGS[6] + convTargetAppKey);
                        existTask = Task.forResult(false);
                    }
                    final ConversationImpl created = conversation;
                    // Chooses update or insert once the existence result is known; this method
                    // does not use the continuation's return value.
                    existTask.onSuccess(new Continuation<Boolean, Boolean>() {
                        @Override
                        public Boolean then(Task<Boolean> task) throws Exception {
                            if(task.getResult()) {
                                DbAccess.update(STRINGS[9], values, STRINGS[31], new String[]{created.getId()});
                            } else {
                                DbAccess.insert(STRINGS[9], values);
                            }
                            return false;
                        }
                    });
                }
            }

            return conversation;
        }
    }

    /**
     * Takes the asynchronous write path with no title and with Flags.currentTime as the initial
     * last-message time.
     */
    protected static ConversationImpl getOrCreateConversation(ConversationType type, String targetId, String targetAppKey) {
        return createConversation(type, targetId, targetAppKey, null, Flags.currentTime(), true);
    }

    /**
     * Synchronous counterpart of updateConversation; returns false when the STRINGS[46] flag is
     * off or the target id is null.
     */
    protected static boolean updateValues(ConversationType type, String targetId, String targetAppKey, ContentValues values) {
        String selection = null;
        String[] selectionArgs = null;

        if(!Flags.isAvailable(STRINGS[46])) {
            return false;
        }
        if(targetId == null) {
            Logger.warn(STRINGS[3], STRINGS[47] + type + STRINGS[36] + targetId);
            return false;
        }

        selection = buildTypeSelection(type);
        selectionArgs = buildWhereArgs(type, targetId, targetAppKey);
        Logger.debug(STRINGS[3], STRINGS[45] + values);
        return DbAccess.update(STRINGS[9], values, selection, selectionArgs);
    }

    /**
     * Returns a finished false task when the STRINGS[35] flag is off or the target id is null;
     * otherwise it returns the task from DbAccess.updateAsync.
     */
    protected static Task<Boolean> updateConversation(ConversationType type, String targetId, String targetAppKey, ContentValues values) {
        String selection = null;
        String[] selectionArgs = null;

        if(!Flags.isAvailable(STRINGS[35])) {
            return Task.forResult(false);
        }
        if(targetId == null) {
            Logger.warn(STRINGS[3], STRINGS[37] + type + STRINGS[36] + targetId);
            return Task.forResult(false);
        }

        selection = buildTypeSelection(type);
        selectionArgs = buildWhereArgs(type, targetId, targetAppKey);

        return DbAccess.updateAsync(STRINGS[9], values, selection, selectionArgs);
    }

    /**
     * Collects the STRINGS[10] column of every row, and returns an empty list for a null or empty
     * cursor.
     */
    private static List<String> readTargetIds(Cursor cursor) {
        List<String> retList = new ArrayList<String>();

        if(cursor != null && cursor.getCount() > 0) {
            try {
                while(cursor.moveToNext()) {
                    retList.add(cursor.getString(cursor.getColumnIndex(STRINGS[10])));
                }
            } catch (Throwable e) {
                cursor.close();
                throw e;
            }
        } else if(cursor == null) {
            return retList;
        }

        cursor.close();
        return retList;
    }

    /**
     * Concatenates the target id and app key, takes String.hashCode and its absolute value, and
     * returns it as decimal text; for example, "a" and "b" give "ab", hash 97*31+98 = 3105, result
     * "3105". A null part is concatenated as the text "null". createConversation and
     * cursorToConversation both rely on this formula, so changing it breaks the link between
     * stored rows and the tables created for them.
     */
    public static String hashKey(String targetId, String appKey) {
        Logger.debug(STRINGS[3], STRINGS[11] + targetId + STRINGS[13] + appKey);
        Logger.debug(STRINGS[3], STRINGS[12] + String.valueOf(Math.abs((targetId + appKey).hashCode())));
        return String.valueOf(Math.abs((targetId + appKey).hashCode()));
    }

    /**
     * Reads column STRINGS[20] from each row, keeping the last value, and returns 0 for a null or
     * empty cursor. The finally block closes the cursor even when reading throws, and a non-null
     * empty cursor is closed too.
     */
    static int readCount(Cursor cursor) {
        int count = 0;
        if(cursor != null && cursor.getCount() > 0) {
            try {
                while(cursor.moveToNext()) {
                    count = cursor.getInt(cursor.getColumnIndex(STRINGS[20]));
                }
            } finally {
                cursor.close();
            }
        } else if(cursor != null) cursor.close();

        Logger.debug(STRINGS[3], STRINGS[19] + count);
        return count;
    }

    /**
     * Appends STRINGS[14] and the selection to STRINGS[15] only when the selection is non-empty,
     * so a null or empty selection runs STRINGS[15] unchanged with the given args. The query runs
     * synchronously, and the asynchronous path in createConversation builds the same SQL.
     */
    public static int countWithSelection(String selection, String[] selectionArgs) {
        String sql = STRINGS[15];

        if (!TextUtils.isEmpty(selection)) {
            sql += STRINGS[14] + selection;
        }
        Cursor cursor = DbAccess.rawQuery(sql, selectionArgs);
        return readCount(cursor);
    }

    /**
     * Builds the full row used for inserts and updates. The avatar column is written only when the
     * avatar file exists. Latest-message text is kept only for text content, so unlike
     * updateLatestMessage, prompt content stores an empty string here.
     */
    private static ContentValues toContentValues(ConversationImpl conv) {
        ContentValues values = new ContentValues();
        values.put(STRINGS[42], conv.getId());
        values.put(STRINGS[0], conv.getType().toString());
        values.put(STRINGS[2], conv.getTargetId());
        values.put(STRINGS[7], conv.getUnReadMsgCnt());
        values.put(STRINGS[10], conv.getOwnerUsername());
        values.put(STRINGS[43], conv.getTitle());
        values.put(STRINGS[1], conv.getTargetAppKey());
        values.put(STRINGS[41], conv.getLastReadMsgId());
        values.put(STRINGS[8], conv.getExtra());
        File avatarFile = conv.getAvatarFile();
        if(avatarFile != null && avatarFile.exists()) {
            values.put(STRINGS[38], avatarFile.getAbsolutePath());
        }
        // The cast requires getLatestMessage to return a MessageRecord or null; any other type
        // throws ClassCastException.
        MessageRecord msg = (MessageRecord) conv.getLatestMessage();

        if(msg != null) {
            values.put(STRINGS[18], msg.getContentType().toString());
            if(msg.getContentType().compareTo(ContentType.text) == 0) {
                TextContent content = (TextContent) msg.getContent();
                values.put(STRINGS[16], content.getText());
            } else values.put(STRINGS[16], "");
            values.put(STRINGS[17], msg.getCreateTime());
        } else {
            // Without a latest message, the time column falls back to the last message date, which
            // createConversation sets from timeInMills.
            values.put(STRINGS[18], ContentType.text.toString());
            values.put(STRINGS[16], "");
            values.put(STRINGS[17], conv.getLastMsgDate());
        }

        return values;
    }

    /**
     * Group keys use type and target id; every other type, including null, adds the target app key
     * as a third field. Arguments are bound by position, so this field order must match
     * buildWhereArgs.
     */
    private static String buildTypeSelection(ConversationType type) {
        String[] fields = null;
        if(ConversationType.group == type) {
            fields = new String[]{STRINGS[0], STRINGS[2]};
        } else {
            fields = new String[]{STRINGS[0], STRINGS[2], STRINGS[1]};
        }
        return StringUtils2.buildSelection(fields);
    }


    /**
     * Values follow buildTypeSelection's field order; for example, a single chat with target "u1"
     * and key "k" gives type.toString(), "u1", "k". A null type reaches type.toString() and throws
     * NullPointerException.
     */
    private static String[] buildWhereArgs(ConversationType type, String targetId, String targetAppKey) {
        if(ConversationType.group == type) {
            return new String[]{type.toString(), targetId};
        } else return new String[]{type.toString(), targetId, targetAppKey};
    }

}
