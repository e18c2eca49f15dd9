/*
 * Upgrades per-conversation message tables when the schema version changes. readTableMap reads
 * three columns of one table. For each row it maps an existing table name to a new name built from
 * a prefix plus ConversationDao.hashKey of the other two values. upgrade then runs, inside one
 * transaction, statements built by putting each old table name between entries of the strings
 * array. Each group of statements is gated by the version before the upgrade. It then passes the
 * names to TableUpgrader and TableMigrator. The strings array is filled once by the static
 * initializer from character literals.
 */
package cn.jpush.im.android.upgrade;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jpush.im.android.storage.ConversationDao;
import cn.jpush.im.android.utils.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class DbUpgrader {

    /**
     * A HashMap keyed by old table name. If two rows share an old name, the later row's new name
     * wins. A null or empty cursor gives an empty map, so upgrade then runs only the version-gated
     * calls after its loop.
     */
    private static Map<String, String> readTableMap(SQLiteDatabase database) {
        Map<String, String> map = new HashMap<String, String>();
        Cursor cursor = database.query(strings[0], new String[]{
                strings[6],
                strings[1],
                strings[3]}, null, null, null, null, null);
        // Only a cursor with rows enters the loop, but the else branch still closes a zero-row
        // cursor, so every non-null cursor is closed.
        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    String oldTable = cursor.getString(cursor.getColumnIndex(strings[6]));
                    String targetId = cursor.getString(cursor.getColumnIndex(strings[1]));
                    String targetAppKey = cursor.getString(cursor.getColumnIndex(strings[3]));
                    // The new name depends only on the two column values, so rows with equal
                    // values map to the same new table.
                    String messageTable = ConversationDao.hashKey(targetId, targetAppKey);
                    messageTable = strings[5] + messageTable;
                    map.put(oldTable, messageTable);
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        // Logs the whole mapping before it is returned.
        Logger.log(strings[2], strings[4] + map);
        return map;
    }

    // 这里的version是升级前的版本
    public static void upgrade(SQLiteDatabase database, int version) {
        // Everything below runs in one transaction. An exception skips setTransactionSuccessful,
        // so endTransaction rolls it all back. TableMigrator's own begin and end nest inside this
        // transaction and commit only with it.
        database.beginTransaction();
        try {
            Map<String, String> tableMap = readTableMap(database);
            // keySet and values are views of the same map in unspecified order. The keys are old
            // names and the values are new names.
            Set<String> keys = tableMap.keySet();
            Collection<String> values = tableMap.values();

            // The same statement suffixes go to every old table. For example, version 4 runs all
            // three groups plus both upgrader calls, version 10 runs only the under-12 group and
            // migrate, and version 12 or higher runs nothing here.
            for (String table : keys) {
                // The groups are checked in rising threshold order, so a table that is several
                // versions behind gets each group's statements in the order those versions
                // require.
                if (5 > version) {
                    database.execSQL(strings[13] + table + strings[15]);

                    database.execSQL(strings[13] + table + strings[7]);
                    database.execSQL(strings[13] + table + strings[9]);
                }
                if (9 > version) {
                    database.execSQL(strings[13] + table + strings[11]);
                    database.execSQL(strings[13] + table + strings[14]);
                }
                if (12 > version) {
                    database.execSQL(strings[13] + table + strings[10]);
                    database.execSQL(strings[13] + table + strings[8]);
                    database.execSQL(strings[13] + table + strings[12]);
                }
            }

            if (9 > version) {
                // Gets both the old names and the new names.
                TableUpgrader.upgrade(database, keys, values);
            }

            if (11 > version) {
                // Gets only the new names.
                TableMigrator.migrate(database, values);
            }

            // Reached only if every statement above succeeded.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Sixteen entries, indexed directly by readTableMap and upgrade. The field is assigned only
     * when the static block reaches its last literal.
     */
    private static final String[] strings;

    static {
        String[] result = new String[16];
        // Each pass of the outer loop turns the current literal into one entry. The switch then
        // picks the next literal and the next slot.
        String string = "\006\"}\035H31g\000V\011 {\017T\005=f";
        int i = -1;
        int j = 0;
        decoding:
        while (true) {
            char[] chars = string.toCharArray();
            int length = chars.length;
            int index = 0;
            // A literal of length 0 or 1 starts in decode mode. Longer literals reach the decode
            // step after the length check below.
            boolean decode = length <= 1;
            while (true) {
                if (decode) {
                    int n = index;
                    while (true) {
                        char c = chars[index];
                        int key;
                        // The key character depends on the index mod 5, so characters at indexes
                        // 0, 5, 10 and so on share the same key.
                        switch (n % 5) {
                            case 0:
                                key = 'l';
                                break;
                            case 1:
                                key = 'R';
                                break;
                            case 2:
                                key = '\b';
                                break;
                            case 3:
                                key = 'n';
                                break;
                            default:
                                key = ' ';
                                break;
                        }
                        // Each character is XORed exactly once, in place in chars.
                        chars[index] = ((char) (c ^ key));
                        n++;
                        // Because length is nonzero here, each pass of this loop handles one
                        // character.
                        if (length != 0) {
                            break;
                        }
                        index = length;
                    }
                    // Moves to the next character and returns to the length check.
                    index = n;
                    decode = false;
                    continue;
                }
                // All characters have been processed, so the finished string is interned and
                // stored.
                if (length <= index) {
                    String intern = new String(chars).intern();
                    // i starts at -1, so default handles the first literal. Cases 0 through 14
                    // follow, filling slots 0 through 15 in order.
                    switch (i) {
                        case 0:
                            result[j] = intern;
                            string = "(0]\036G\0363l\013R";
                            j += 1;
                            i = 1;
                            break;
                        case 1:
                            result[j] = intern;
                            j += 1;
                            string = "\0303z\011E\030\015i\036P\0077q";
                            i = 2;
                            break;
                        case 2:
                            result[j] = intern;
                            string = "\017=f\030E\036!i\032I\003<(\032A\016>m\035\032L";
                            j = 4;
                            i = 3;
                            break;
                        case 3:
                            result[j] = intern;
                            string = "\0017{\035A\0137W";
                            i = 4;
                            j += 1;
                            break;
                        case 4:
                            result[j] = intern;
                            string = "\001!o1T\0150d\013\177\0023e\013";
                            j += 1;
                            i = 5;
                            break;
                        case 5:
                            result[j] = intern;
                            string = "L\023L*\000/\035D;m\"rn\034O\001\015f\017M\011r\\+x8";
                            i = 6;
                            j += 1;
                            break;
                        case 6:
                            result[j] = intern;
                            string = "L\023L*\000/\035D;m\"r}\000R\0111m\007P\030\015k\000TL\033F:e+\027Z";
                            j += 1;
                            i = 7;
                            break;
                        case 7:
                            result[j] = intern;
                            string = "L\023L*\000/\035D;m\"rn\034O\001\015i\036P\0077qNt)\012\\";
                            j = 9;
                            i = 8;
                            break;
                        case 8:
                            result[j] = intern;
                            string = "L\023L*\000/\035D;m\"r`\017V\011\015z\013A\010rA t)\025M<";
                            j += 1;
                            i = 9;
                            break;
                        case 9:
                            result[j] = intern;
                            string = "L\023L*\000/\035D;m\"r|\017R\0137|1A\034\"c\013YL\006M6t";
                            j += 1;
                            i = 10;
                            break;
                        case 10:
                            result[j] = intern;
                            string = "L\023L*\000/\035D;m\"rz\013C\011;x\032\177\001&a\003EL\033F:e+\027Z";
                            j += 1;
                            i = 11;
                            break;
                        case 11:
                            result[j] = intern;
                            string = "-\036\\+rL\006I,l)r";
                            i = 12;
                            j += 1;
                            break;
                        case 12:
                            result[j] = intern;
                            string = "L\023L*\000/\035D;m\"re\035G37p\032R\015!(:e4\006";
                            i = 13;
                            j += 1;
                            break;
                        case 13:
                            result[j] = intern;
                            string = "L\023L*\000/\035D;m\"r{\013R\0327z1M\0375W\007DL\033F:e+\027Z";
                            i = 14;
                            j = 15;
                            break;
                        case 14:
                            result[j] = intern;
                            strings = result;
                            // Leaves both loops once slot 15 is filled and the array is published.
                            break decoding;
                        default:
                            result[j] = intern;
                            string = "\0303z\011E\030\015a\012";
                            i = 0;
                            j += 1;
                            break;
                    }
                    // Leaves the inner loop so the outer loop starts on the newly chosen literal.
                    break;
                }
                // Still characters left, so the next iteration decodes the one at index.
                decode = true;
            }
        }
    }
}
