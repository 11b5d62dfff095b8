/*
 * Mutable holder for an operation's outcome: a failure flag, content, title, extras and a numeric
 * code.
 */
package app.media;

import java.util.Map;

public class ResultHolder {
    public boolean failed = false;

    public String content;

    public Map extras;

    public String title;

    public int code = 0;
}
