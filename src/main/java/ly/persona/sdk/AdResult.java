/*
 * An ad response that adds a body, name and id to the error fields; hasContent is true only when
 * the body exists and has at least one item.
 */
package ly.persona.sdk;

import java.util.List;

class AdResult extends ErrorInfo {

    public Body body;
    public String name;
    public String id;

    public static abstract class Body {
        public List<Object> items;

        public abstract String getText();
    }

    public static boolean hasContent(AdResult result) {
        return !(result == null || result.body == null) && CollectionUtil.isNotEmpty(result.body.items);
    }
}
