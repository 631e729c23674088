/*
 * Converts a JSON array into a list of the string forms of its items, skipping null and empty
 * ones.
 */
package ly.persona.sdk;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class JsonArrayUtil {

    public static List<String> toStringList(JSONArray array) {

        final List<String> res = new ArrayList<>();

        if(array != null)
        {
            try
            {
                for (int i = 0,max=array.length();i < max;i++)
                {
                    final Object item = array.get(i);
                    // A JSON null item is JSONObject.NULL, whose text is "null", so it is kept as
                    // that string.
                    final String str = item == null ? null : item.toString();
                    if(! TextUtils.isEmpty(str))
                        res.add(str);
                }
            }
            catch (Throwable tr)
            {
                // On failure the list still holds the items read before it.
                tr.printStackTrace();
            }
        }

        return res;
    }
}
