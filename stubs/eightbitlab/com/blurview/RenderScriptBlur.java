// Stand-in for BlurView (eightbitlab.com.blurview, not served here): draws its overlay colour; no blur is computed.
package eightbitlab.com.blurview;

import android.content.Context;

public class RenderScriptBlur implements BlurAlgorithm {
    public RenderScriptBlur(Context context) {
    }
}
