// Stand-in for the device description: a phone, not a TV, unless set otherwise.
package device

object Device {
    var tv = false
    var phone = true

    fun isTv(): Boolean = tv

    fun isPhone(): Boolean = phone
}
