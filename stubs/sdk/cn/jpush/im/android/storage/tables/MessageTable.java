// Stand-in for JMessage's MessageTable: the schema of a conversation's message table.
package cn.jpush.im.android.storage.tables;

public class MessageTable {
    public static final String ID = "_id";
    public static final String MSG_TYPE = "msg_type";
    public static final String CONTENT = "content";
    public static final String CREATE_TIME = "create_time";
    public static final String STATUS = "status";
    public static final String SERVER_MSG_ID = "server_msg_id";
    public static final String FROM_NAME = "from_name";
    public static final String FROM_APPKEY = "from_appkey";
    public static final String TARGET_APPKEY = "target_appkey";
    public static final String MSG_EXTRAS = "msg_extras";
    public static final String HAVE_READ = "have_read";
    public static final String UNRECEIPT_CNT = "unreceipt_cnt";
    public static final String RECEIPT_MTIME = "receipt_mtime";

    /** Every column, in table order (the order an older table reaches through its upgrades). */
    public static final String COLUMNS = ID + "," + MSG_TYPE + "," + CONTENT + "," + CREATE_TIME + "," + STATUS + ","
            + SERVER_MSG_ID + "," + FROM_NAME + "," + FROM_APPKEY + "," + TARGET_APPKEY + "," + MSG_EXTRAS + ","
            + HAVE_READ + "," + UNRECEIPT_CNT + "," + RECEIPT_MTIME;

    public static String createTableSql(String tableName) {
        return "CREATE TABLE IF NOT EXISTS " + tableName + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + MSG_TYPE + " TEXT, " + CONTENT + " TEXT, " + CREATE_TIME + " INTEGER, " + STATUS + " TEXT, "
                + SERVER_MSG_ID + " INTEGER, " + FROM_NAME + " TEXT, " + FROM_APPKEY + " TEXT, " + TARGET_APPKEY + " TEXT, "
                + MSG_EXTRAS + " TEXT, " + HAVE_READ + " INTEGER, " + UNRECEIPT_CNT + " INTEGER, " + RECEIPT_MTIME + " INTEGER)";
    }
}
