package cn.jpush.im.android.upgrade;

import android.database.sqlite.SQLiteDatabase;

import cn.jpush.im.android.utils.Logger;

import java.util.Collection;

public final class TableMigrator {

    public static String buildStatement(String table) {
        return new StringBuilder(strings[6]).append(table).append(strings[7]).toString();
    }

    public static void execSql(SQLiteDatabase database, String table) {
        database.execSQL(buildStatement(table));
    }

    static void migrate(SQLiteDatabase database, Collection<String> tables) {
        Logger.log(strings[2], strings[5]);

        database.beginTransaction();
        for (String table : tables) {
            execSql(database, table.replace(strings[1], strings[4]));
        }
        execSql(database, strings[0]);

        database.setTransactionSuccessful();
        database.endTransaction();

        Logger.log(strings[2], strings[3]);
    }

    private static final String[] strings;

    static {
        String[] result = new String[8];
        String string = "";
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
                        chars[index] = ((char) (c ^ key));
                        n++;
                        if (length != 0) {
                            break;
                        }
                        index = length;
                    }
                    index = n;
                    decode = false;
                    continue;
                }
                if (length <= index) {
                    String intern = new String(chars).intern();
                    switch (i) {
                        case 0:
                            result[j] = intern;
                            string = "";
                            j = 2;
                            i = 1;
                            break;
                        case 1:
                            result[j] = intern;
                            string = "";
                            i = 2;
                            j += 1;
                            break;
                        case 2:
                            result[j] = intern;
                            string = "";
                            j += 1;
                            i = 3;
                            break;
                        case 3:
                            result[j] = intern;
                            string = "";
                            i = 4;
                            j += 1;
                            break;
                        case 4:
                            result[j] = intern;
                            string = "";
                            j += 1;
                            i = 5;
                            break;
                        case 5:
                            result[j] = intern;
                            string = "";
                            i = 6;
                            j = 7;
                            break;
                        case 6:
                            result[j] = intern;
                            strings = result;
                            break decoding;
                        default:
                            result[j] = intern;
                            string = "";
                            j += 1;
                            i = 0;
                            break;
                    }
                    break;
                }
                decode = true;
            }
        }
    }
}
