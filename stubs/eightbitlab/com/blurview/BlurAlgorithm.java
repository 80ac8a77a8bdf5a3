// Stand-in for BlurView (eightbitlab.com.blurview, not served here): draws its overlay colour; no blur is computed.
package eightbitlab.com.blurview;

public interface BlurAlgorithm {
}
