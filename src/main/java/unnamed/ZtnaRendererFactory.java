/*
 * An action the home notice renderer (TipsBannerController) runs: its primary one is the
 * "reconnect" link of a ZTNA kick-out notice, its secondary one closes the notice.
 */
package unnamed;

public interface ZtnaRendererFactory {
    void invoke();
}
