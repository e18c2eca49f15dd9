/*
 * Runs one statement per message table, plus one for a fixed name, inside a single transaction.
 * Each statement is built by putting a table name between two entries of the strings array.
 * DbUpgrader calls migrate with the new table names when the stored version is below 11. Log lines
 * are written before and after. The eight strings come from a static initializer that uses the
 * same scheme as DbUpgrader's, with a different set of key characters.
 */
package cn.jpush.im.android.upgrade;

import android.database.sqlite.SQLiteDatabase;

import cn.jpush.im.android.utils.Logger;

import java.util.Collection;

public final class TableMigrator {

    /**
     * Plain concatenation. For example, table t yields strings[6] + "t" + strings[7].
     */
    public static String buildStatement(String table) {
        return strings[6] + table + strings[7];
    }

    public static void execSql(SQLiteDatabase database, String table) {
        database.execSQL(buildStatement(table));
    }

    /**
     * tables holds the new table names from DbUpgrader's map. This transaction nests inside the
     * caller's, so its work commits only when the outer transaction succeeds.
     */
    static void migrate(SQLiteDatabase database, Collection<String> tables) {
        Logger.log(strings[2], strings[5]);

        database.beginTransaction();
        try {
            for (String table : tables) {
                // String.replace matches strings[1] literally, not as a regex, and replaces every
                // occurrence in the name before the statement is built.
                execSql(database, table.replace(strings[1], strings[4]));
            }
            // Runs after the loop, so it executes even when tables is empty.
            execSql(database, strings[0]);

            database.setTransactionSuccessful();
        } finally {
            // If any statement threw, the transaction ends without success and the exception
            // propagates, so the closing log line is skipped.
            database.endTransaction();
        }

        // Reached only when every statement ran without an exception.
        Logger.log(strings[2], strings[3]);
    }

    /**
     * Eight entries, filled in slot order 0 through 7 by the static block below.
     */
    private static final String[] strings;

    static {
        String[] result = new String[8];
        // Each outer pass turns one literal into one slot. The switch then picks the next literal
        // and slot.
        String string = "\016\017^]\033\014\036bW\007\010\010R@";
        int i = -1;
        int j = 0;
        decoding:
        while (true) {
            char[] chars = string.toCharArray();
            int length = chars.length;
            int index = 0;
            boolean decode = length <= 1;
            while (true) {
                if (decode) {
                    int n = index;
                    while (true) {
                        char c = chars[index];
                        int key;
                        // The key character is chosen by the index mod 5, so every fifth character
                        // reuses a key.
                        switch (n % 5) {
                            case 0:
                                key = '|';
                                break;
                            case 1:
                                key = 'j';
                                break;
                            case 2:
                                key = '=';
                                break;
                            case 3:
                                key = '8';
                                break;
                            default:
                                key = 'r';
                                break;
                        }
                        // XORs the character in place. Each character is handled once before the
                        // length check.
                        chars[index] = ((char) (c ^ key));
                        n++;
                        if (length != 0) {
                            break;
                        }
                        index = length;
                    }
                    // Advances to the next character.
                    index = n;
                    decode = false;
                    continue;
                }
                // All characters done, so the decoded text is interned and stored at result[j].
                if (length <= index) {
                    String intern = new String(chars).intern();
                    // i starts at -1, so default fills slot 0 first. Cases 0 through 6 fill slots
                    // 1 through 7.
                    switch (i) {
                        case 0:
                            result[j] = intern;
                            string = "(\013_T\0271\003ZJ\023\010\005O";
                            j = 2;
                            i = 1;
                            break;
                        case 1:
                            result[j] = intern;
                            string = "\016\017^]\033\014\036\035L\023\036\006XKR\037\030XY\006\031\016";
                            i = 2;
                            j += 1;
                            break;
                        case 2:
                            result[j] = intern;
                            string = "\016\017^]\033\014\036b";
                            j += 1;
                            i = 3;
                            break;
                        case 3:
                            result[j] = intern;
                            string = "\037\030XY\006\025\004Z\030\000\031\011XQ\002\010JIY\020\020\017N";
                            i = 4;
                            j += 1;
                            break;
                        case 4:
                            result[j] = intern;
                            string = "?8xy&9Jiy00/\035q4\\$rlR92tk&/J";
                            j += 1;
                            i = 5;
                            break;
                        case 5:
                            result[j] = intern;
                            string = "\\BN]\000\012\017Og\037\017\015bQ\026\\#sl7;/o\030\".#py %Jv}+PJHV\000\031\011XQ\002\0105^V\006\\#sl7;/o\024R\016\017^]\033\014\036bU\006\025\007X\030;2>x\1777.C";
                            i = 6;
                            j = 7;
                            break;
                        case 6:
                            result[j] = intern;
                            strings = result;
                            // Leaves both loops after slot 7 is stored and the array is published.
                            break decoding;
                        default:
                            result[j] = intern;
                            string = "\021\017NK\023\033\017b";
                            j += 1;
                            i = 0;
                            break;
                    }
                    // Exits the inner loop so the outer loop can load the next literal.
                    break;
                }
                decode = true;
            }
        }
    }
}
