/*
 * Opens a USB device as a FIDO HID authenticator and wraps it in a RawCTAPSession. The steps run
 * in order: open the device, find the HID interface, claim it, pick its IN and OUT endpoints, then
 * create the session. Each failure along the way, including a null forced by !!, is caught by
 * runCatching and returned as a failed Result instead of being thrown.
 */
package com.bytedance.fido_sdk.transports.usb

import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import com.bytedance.fido_sdk.FidoLogger
import com.bytedance.fido_sdk.UnstableFidoApi
import com.bytedance.fido_sdk.transports.usb.session.RawCTAPSession

private const val TAG_USB_UTILS = "UsbUtils"

@UnstableFidoApi
suspend fun ctapSession(
    manager: UsbManager,
    device: UsbDevice
): Result<RawCTAPSession> {
    // 开启 USB 端口
    var opened: UsbDeviceConnection? = null
    return runCatching {
        // openDevice returns null when the device cannot be opened. The claimInterface call then
        // throws, and that failure lands in the Result.
        val connection = manager.openDevice(device);
        opened = connection
        FidoLogger.logger.i(
            TAG_USB_UTILS,
            "openDevice,VID_PID:${"%04x".format(device.vendorId)}:${
                "%04x".format(device.productId)
            }")
        // 找到 FIDO HID 设备
        val ui = device.findFIDOHidInterface()!!
        // 占用 FIDO HID 设备
        check(connection.claimInterface(
            ui,
            true
        )) { "claimInterface failed" } // Force claim: detach any kernel driver bound to the interface.
        FidoLogger.logger.i(
            TAG_USB_UTILS,
            "claimInterface:" +
                    "class(${ui.interfaceClass})," +
                    "subClass(${ui.interfaceSubclass})," +
                    "protocol(${ui.interfaceProtocol})"
        )
        // An interface lacking either an IN or an OUT endpoint makes this throw.
        val ctapEndpoints = getCTAPEndpoints(ui)!!

        return@runCatching RawCTAPSession.create(connection, ctapEndpoints)
    }.onFailure { opened?.close() }
}

/**
 * First logs and collects every interface. It then returns the first one whose class is 3 (HID)
 * with subclass 0 and protocol 0. It returns null when none matches or the device has no
 * interfaces.
 */
fun UsbDevice.findFIDOHidInterface(): UsbInterface? {
    FidoLogger.logger.i(TAG_USB_UTILS, "iCount:${this.interfaceCount}")
    val interfaceArr = mutableListOf<UsbInterface>()
    for (i in 0 until this.interfaceCount) {
        val iface = this.getInterface(
            i
        )
        FidoLogger.logger.i(
            TAG_USB_UTILS,
            "Interface:${iface.getName()},class(${iface.interfaceClass})," +
                    "subClass(${iface.interfaceSubclass})"
        )
        interfaceArr.add(iface)
    }
    for (iface in interfaceArr) {
        if ((iface.getInterfaceClass() == 3) && (iface.getInterfaceSubclass() == 0) && (iface.getInterfaceProtocol() == 0)) {
            return iface
        }
    }
    return null
}

private fun getCTAPEndpoints(
    ui: UsbInterface,
): Pair<UsbEndpoint, UsbEndpoint>? {
    // rpUsbEndPoint takes the IN (device-to-host) endpoint and spUsbEndPoint the OUT one. If
    // several endpoints share a direction, the last one seen wins.
    var rpUsbEndPoint: UsbEndpoint? = null
    var spUsbEndPoint: UsbEndpoint? = null
    FidoLogger.logger.i(TAG_USB_UTILS, "epNum:${ui.endpointCount}")
    for (i in 0 until ui.endpointCount) {
        val endPoint = ui.getEndpoint(i)

        FidoLogger.logger.i(
            TAG_USB_UTILS,
            "EP:" +
                    "attr(${endPoint.attributes})," +
                    "addr(${endPoint.address})," +
                    "mps(${endPoint.maxPacketSize})," +
                    "interval(${endPoint.interval})," +
                    "direction(${endPoint.direction})"
        );
        if (endPoint.direction == UsbConstants.USB_DIR_IN) {
            rpUsbEndPoint = endPoint
            continue
        }
        if (endPoint.direction == UsbConstants.USB_DIR_OUT) {
            spUsbEndPoint = endPoint
            continue
        }
    }
    // Both directions are required. Missing either one yields null, which ctapSession turns into a
    // failure.
    if (rpUsbEndPoint == null || spUsbEndPoint == null) {
        return null
    }
    // The IN endpoint comes first and the OUT endpoint second, which is the order getRP and getSP
    // read.
    return Pair(rpUsbEndPoint, spUsbEndPoint)
}

/**
 * Returns the first element, which getCTAPEndpoints fills with the IN endpoint. getSP returns the
 * OUT one.
 */
fun Pair<UsbEndpoint, UsbEndpoint>.getRP(): UsbEndpoint {
    return first
}

fun Pair<UsbEndpoint, UsbEndpoint>.getSP(): UsbEndpoint {
    return second
}
