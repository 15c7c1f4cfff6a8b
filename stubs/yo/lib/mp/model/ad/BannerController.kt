// Stand-in for the banner ad service: no ads are shown here.
package yo.lib.mp.model.ad

class BannerController
