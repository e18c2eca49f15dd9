// Stand-in for JMessage's TableUpgrader: moves each conversation's messages from its old table (T1) into its
// message table (T2, MessageTable's schema).
package cn.jpush.im.android.upgrade;

import android.database.sqlite.SQLiteDatabase;

import cn.jpush.im.android.storage.tables.MessageTable;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

class TableUpgrader {
    static void upgrade(SQLiteDatabase database, Set<String> oldTables, Collection<String> messageTables) {
        Iterator<String> targets = messageTables.iterator();
        for (String oldTable : oldTables) {
            String table = targets.next();
            database.execSQL(MessageTable.createTableSql(table));
            database.execSQL("INSERT INTO " + table + " (" + MessageTable.COLUMNS + ") SELECT " + MessageTable.COLUMNS
                    + " FROM " + oldTable);
        }
    }
}
