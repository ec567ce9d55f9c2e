/*
 * Supplies one shared static header map to the proxy; addHeaders ignores its argument, logs the
 * size and returns the same mutable map every time.
 */
package media.player;

import com.shuyu.gsyvideoplayer.utils.Debuger;

import java.util.HashMap;
import java.util.Map;

import proxy.HeaderSupplier;

public class ProxyHeaderProvider implements HeaderSupplier {

    public static final Map<String, String> headers = new HashMap<>();

    @Override
    public Map<String, String> addHeaders(String s) {
        Debuger.printfLog("****** proxy addHeaders ****** " + headers.size());
        return headers;
    }

}
