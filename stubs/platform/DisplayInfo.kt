// Stand-in for the device display: left-to-right layout, a 1080 px wide screen.
package platform

object DisplayInfo {
    var invertLayout = false
    var horizontalLength = 1080f
}
