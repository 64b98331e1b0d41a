/*
 * Pairs a message body with a public isSelf flag, and the constructor sets both together.
 */
package im.xinsheng.data;

public class Msg {
    public boolean isSelf = false;
    public String body;

    public Msg(String body, boolean is_self) {
        this.body = body;
        this.isSelf = is_self;
    }
}
