// Stand-in for the native popup ad service: no ads are shown here.
package yo.lib.mp.model.ad

class NativePopupAdController
