// Stand-in for JMessage's StringUtils2: builds a WHERE clause matching each column to one argument.
package cn.jpush.im.android.utils;

public class StringUtils2 {
    public static String buildSelection(String... columns) {
        StringBuilder sb = new StringBuilder();
        for (String column : columns) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            sb.append(column).append(" = ?");
        }
        return sb.toString();
    }
}
