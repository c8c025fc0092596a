/*
 * Finds a USB device with the given vendor and product IDs, gets permission to use it, opens its
 * first interface and exchanges length-prefixed packets over its interrupt endpoints. Callers are
 * expected to run init to locate the device (and request permission if needed), then open to claim
 * the interface, then write, read or readMSR, and finally close. Permission results and detach or
 * screen-on broadcasts arrive through broadcast receivers, which update the shared mUsbDevice and
 * pass events on to the OnReceiveDeviceState and UniPayReaderMsg callbacks. Writes of 64 bytes or
 * more are split into 64-byte packets, each led by a header byte, and the read methods strip those
 * headers out again.
 */
package com.zallatia.unipay.usb.sdk;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.zallatia.unipay.usb.UniPayReaderMsg;

import java.util.HashMap;
import java.util.Iterator;

public class UsbController
{
    /**
     * Action string used both for the permission PendingIntent in init and for the filter that
     * PermissionReceiver is registered with, so the two must match.
     */
    protected static final String ACTION_USB_PERMISSION = "com.zallatia.unipay.usb";

    private static final String TAG = "USB Controller";

    private final Context mApplicationContext;
    private final UniPayReaderMsg mConnectionHandler;
    private final OnReceiveDeviceState mDeviceState;
    /**
     * This receiver's own listener only logs a denial; the listener built in init is the one that
     * registers this receiver and asks UsbManager for permission.
     */
    private BroadcastReceiver mPermissionReceiver = new PermissionReceiver(new IPermissionListener()
    {
        public void onPermissionDenied(UsbDevice d)
        {
            Log.d(TAG, "Permission denied on " + d.getDeviceId());
        };
    });

    /**
     * Registered through registerReceiver; a detach only counts when the detached device matches
     * VID and PID, so unplugging other USB devices is ignored.
     */
    private BroadcastReceiver mUsbReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action))
            {
                UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                if (device != null)
                {
                    if (device.getVendorId() == VID && device.getProductId() == PID)
                    {
                        if(mDeviceState!=null && mConnectionHandler!=null)
                        {
                            mDeviceState.onDeviceDetached();
                            // Error code 3 goes to the handler only when the state object reports
                            // it is not in its downloading state; onDeviceDetached is called
                            // either way.
                            if(!mDeviceState.onDownloadingState())
                                mConnectionHandler.onDeviceError((byte) 3);
                        }
                    }
                }
            }
            else if (Intent.ACTION_SCREEN_ON.equals(action))
            {
                // Screen-on events are forwarded without checking for a device.
                if(mDeviceState!=null)
                    mDeviceState.onScreenOn();
            }
        }
    };
    private final int VID;
    private final int PID;

    /**
     * Receive buffer shared by read and readMSR, so each bulk transfer overwrites what the
     * previous call received; 1024 bytes holds sixteen 64-byte packets.
     */
    private byte[] temp = new byte[1024];
    private UsbEndpoint epIn = null;
    private UsbEndpoint epOut = null;

    private UsbManager mUsbManager = null;
    private UsbDevice mUsbDevice = null;
    private UsbInterface usbIf = null;
    private UsbDeviceConnection mConnection = null;
    private IntentFilter mUsbFilter = null;
    private IPermissionListener mlistener = null;

    /**
     * Gates every UMLog write in this class; the android.util.Log calls run regardless.
     */
    private boolean saveLog = true;

    /**
     * Stores the collaborators and IDs only; nothing touches USB until init is called.
     */
    public UsbController(Context context, UniPayReaderMsg handler, OnReceiveDeviceState state, int vid, int pid)
    {
        mApplicationContext = context;
        mConnectionHandler = handler;
        mDeviceState = state;
        VID = vid;
        PID = pid;
    }

    /**
     * Returns false only if the USB system service cannot be fetched; otherwise it returns the
     * result of enumerate, with status deciding which not-found callbacks fire.
     */
    public boolean init(byte status)
    {
        try
        {
            if (mUsbManager == null)
                mUsbManager = (UsbManager) mApplicationContext.getSystemService(Context.USB_SERVICE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }

        // The listener is built once and reused; each call to it registers mPermissionReceiver
        // again, which is consistent with that receiver unregistering itself when it fires.
        if (mlistener == null)
        {
            mlistener = new IPermissionListener()
            {
                public void onPermissionDenied(UsbDevice d)
                {
                    PendingIntent mPermissionIntent = PendingIntent.getBroadcast(mApplicationContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
                    mApplicationContext.registerReceiver(mPermissionReceiver, new IntentFilter(ACTION_USB_PERMISSION));
                    mUsbManager.requestPermission(d, mPermissionIntent);
                }
            };
        }
        // Cleared so that a device found by an earlier call is not kept if it is no longer
        // attached or permitted.
        mUsbDevice = null;

        return enumerate(mlistener, status);
    }

    /**
     * Walks the attached devices and stops at the first VID/PID match; returns true for a match
     * whether or not permission is already held, and false when nothing matches.
     */
    private boolean enumerate(IPermissionListener listener, byte status)
    {
        boolean open = true;
        Log.d(TAG, ">==< enumerating >==<");
        HashMap<String, UsbDevice> devlist = mUsbManager.getDeviceList();
        Iterator<UsbDevice> deviter = devlist.values().iterator();
        while (deviter.hasNext())
        {
            UsbDevice d = deviter.next();
            if (saveLog)
                UMLog.w(TAG, "Found device: " + String.format("%04X:%04X", d.getVendorId(), d.getProductId()));
            Log.d(TAG, "Found device: " + String.format("%04X:%04X", d.getVendorId(), d.getProductId()));

            // Any device whose IDs differ from both VID and PID is only logged.
            if (d.getVendorId() == VID && d.getProductId() == PID)
            {
                if (saveLog)
                {
                    UMLog.w(TAG, "Device under: " + d.getDeviceName());
                }
                Log.d(TAG, "Device under: " + d.getDeviceName());
                // Without permission a request is started and true is still returned; mUsbDevice
                // stays null until PermissionReceiver receives a grant, so open fails until then.
                if (!mUsbManager.hasPermission(d))
                {
                    open = true;
                    listener.onPermissionDenied(d);
                }
                else
                {
                    // With permission already held, the device is stored immediately and ready is
                    // reported, with the handler skipped while in the downloading state.
                    mUsbDevice = d;
                    if(mDeviceState!=null && mConnectionHandler!=null)
                    {
                        mDeviceState.onDeviceReady();
                        if(!mDeviceState.onDownloadingState())
                            mConnectionHandler.onDeviceReady();
                    }
                }
                return open;
            }
        }

        if (saveLog)
            UMLog.w(TAG, "No more devices found");
        Log.d(TAG, "No more devices found");

        // Status 1 reports not-found to both callbacks with error code 1, status 2 tells only the
        // state object, and any other value reports nothing.
        if (status == 1)
        {
            if (mDeviceState != null && mConnectionHandler != null)
            {
                mDeviceState.onDeviceNotFind();
                mConnectionHandler.onDeviceError((byte) 1);
            }
        }
        else if (status == 2)
        {
            if (mDeviceState != null)
            {
                mDeviceState.onDeviceNotFind();
            }
        }

        return false;
    }

    /**
     * The filter is built once and reused; calling this twice without unregisterReceiver in
     * between registers the same receiver twice.
     */
    public void registerReceiver()
    {
        if (mUsbFilter == null)
        {
            mUsbFilter = new IntentFilter();
            mUsbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            mUsbFilter.addAction(Intent.ACTION_SCREEN_ON);
        }
        mApplicationContext.registerReceiver(mUsbReceiver, mUsbFilter);
    }

    /**
     * Android throws IllegalArgumentException when unregistering a receiver that is not
     * registered, so this must follow registerReceiver.
     */
    public void unregisterReceiver()
    {
        mApplicationContext.unregisterReceiver(mUsbReceiver);
        mUsbFilter = null;
    }

    /**
     * Needs mUsbDevice set by enumerate or by a permission grant; only interface 0 is used, and
     * true is returned only when both interrupt endpoints are found and the interface is claimed.
     */
    public boolean open()
    {
        boolean open = true;
        if (saveLog)
            UMLog.w(TAG, "Try to open HID Device");
        if (mUsbDevice == null)
        {
            open = false;
            if (saveLog)
                UMLog.w(TAG, "Could not find Device");
            return open;
        }
        else if (mUsbDevice.getInterfaceCount() < 1)
        {
            open = false;
            if (saveLog)
                UMLog.w(TAG, "Could not find interface");
            return open;
        }
        usbIf = mUsbDevice.getInterface(0);
        if (usbIf.getEndpointCount() < 1)
        {
            open = false;
            if (saveLog)
                UMLog.w(TAG, "Could not find endpoint");
            return open;
        }

        if (saveLog)
            UMLog.w(TAG, "open usb okay.");
        for (int i = 0; i < usbIf.getEndpointCount(); i++)
        {
            if (saveLog)
                UMLog.w(TAG, "Endpoint No." + i + ", type = " + usbIf.getEndpoint(i).getType());
            if (saveLog)
                UMLog.w(TAG, "Endpoint No." + i + ", dirt = " + usbIf.getEndpoint(i).getDirection());

            // Only interrupt endpoints count; if several have the same direction, the last one in
            // the list is kept.
            if (usbIf.getEndpoint(i).getType() == UsbConstants.USB_ENDPOINT_XFER_INT)
            {
                if (usbIf.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN)
                    epIn = usbIf.getEndpoint(i);
                else if (usbIf.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_OUT)
                    epOut = usbIf.getEndpoint(i);
            }
        }

        if (epIn != null && epOut != null)
        {
            mConnection = mUsbManager.openDevice(mUsbDevice);

            // The second argument forces the claim, detaching any kernel driver bound to the
            // interface; on failure the connection is closed so no half-open handle is kept.
            if (mConnection != null && mConnection.claimInterface(usbIf, true))
            {
                if (saveLog)
                    UMLog.w(TAG, "Open SUCCESS");
                open = true;
            }
            else
            {
                if (saveLog)
                    UMLog.w(TAG, "Open FAIL");
                if (mConnection != null)
                {
                    mConnection.close();
                    mConnection = null;
                }
                open = false;
            }
            return open;
        }
        else
        {
            if (saveLog)
                UMLog.w(TAG, "Could not find endpoint In or Out");
            open = false;
        }
        return open;
    }

    /**
     * Returns 0 for a non-positive length or when not open; otherwise returns the bulkTransfer
     * result, which is negative on failure, with a 300 ms timeout for the whole buffer.
     */
    public int write(byte[] data, int length)
    {
        int res;
        byte[] command = null;

        if (length <= 0)
            return 0;
        if (mConnection == null)
            return 0;

        // For example, length 100 gives num1 = 99/63 + 1 = 2 packets and a 102-byte output: byte 0
        // is 0xbf (102 bytes left), bytes 1 to 63 are data[0..62], byte 64 is 100 % 63 = 37 and
        // bytes 65 to 101 are data[63..99].
        if (length >= 64)
        {
            // split into 64-byte packets, each starting with a header byte
            int num1 = (length - 1) / 63 + 1;
            byte[] output = new byte[length + num1];
            int num2 = 0;
            for (int q = 0; q < output.length; q++)
            {
                if (q % 64 == 0)
                {
                    num2++;
                    int left = output.length - q;
                    // 0xbf marks a packet followed by more, exactly 64 bytes left gives 0x3f for a
                    // full final packet, and a shorter tail carries its data byte count.
                    if (left > 64)
                        output[q] = (byte) 0xbf;
                    else if (left < 64)
                        output[q] = (byte) (length % 63);
                    else
                        output[q] = (byte) (0x3f);
                    continue;
                }
                // num2 counts headers inserted so far, so subtracting it maps each output position
                // back to its data index.
                output[q] = data[q - num2];
            }
            res = mConnection.bulkTransfer(epOut, output, output.length, 300);
        }
        else
        {
            // Short payloads go out as one packet whose first byte is the payload length, so 63
            // bytes of data fill exactly 64 bytes.
            command = new byte[length + 1];
            command[0] = (byte) (length);
            System.arraycopy(data, 0, command, 1, length);

            if (saveLog)
                UMLog.w(TAG, "write , command=" + Common.getHexStringFromBytes(command));
            res = mConnection.bulkTransfer(epOut, command, command.length, 300);
            if (saveLog)
                UMLog.w(TAG, "write , bulkTransfered res=" + res);
        }

        return res;
    }

    /**
     * Renders each byte as two lowercase hex digits, for example {0x0A, 0xFF} gives "0aff";
     * returns null for a non-positive length.
     */
    private String getHexStringFromBytes(byte[] var, int length)
    {
        if (length <= 0)
            return null;
        int i;
        int n;
        StringBuffer buffer = new StringBuffer();
        String str;
        for (i = 0; i < length; i++)
        {
            str = Integer.toHexString(var[i] & 0xFF);
            buffer.append((n = str.length()) == 1 ? ("0" + str) : (n == 2 ? str : str.substring(n - 2, n)));
        }
        return buffer.toString();
    }

    /**
     * Returns the reply length, or 0 when not open, when nothing arrives within 300 ms, or when
     * the packet layout is not recognised.
     */
    public int read(byte[] data)
    {
        int res;

        if (mConnection == null)
            return 0;

        // copy the data into temp
        res = mConnection.bulkTransfer(epIn, temp, temp.length, 300);
        if (res > 0)
        {
            if (saveLog)
                UMLog.w(TAG, "UsbController.Read, bulkTransfered " + res + " bytes.");

            // Replies are recognised only when byte 1 is 0x02; byte 0 is the packet length and
            // bytes 2 and 3 hold a little-endian length to which 6 is added.
            if (temp[1] == 0x02)
            {
                int commnadLength = temp[0] & 0x000000ff;
                int size = (int) (temp[2] & 0x000000ff) + (int) (temp[3] & 0xff) * 256 + 6;
                // For example byte 0 = 10 with bytes 2 and 3 = 4 and 0 gives size 4 + 0*256 + 6 =
                // 10, a match, so temp[1..11] is copied and 10 is returned.
                if (commnadLength == size && commnadLength < 64)
                {
                    for (int i = 0; i < commnadLength + 1 && i < data.length; i++)
                        data[i] = temp[i + 1];
                    return commnadLength;
                }
                else if (commnadLength == 0xbf)
                {
                    // skip the header byte at the start of every 64-byte packet
                    int j = 0;
                    // j counts header bytes skipped; at i = 0 the check sees position 0 and sets j
                    // = 1, and at i = 63 it sees position 64 and sets j = 2, so the data stays
                    // contiguous.
                    int i = 0;
                    while (i + j < temp.length && i < data.length)
                    {
                        if ((i + j) % 64 == 0)
                            j++;
                        data[i] = temp[j + i];
                        i++;
                    }
                    // Returns the length from the first packet's header, not the number of bytes
                    // copied, which is bounded by temp and data.
                    return size;
                }
            }
        }
        return 0;
    }

    /**
     * Same single-packet check as read, then a second check with the length field one byte later
     * at bytes 3 and 4, then reassembly that adds up the packet headers to get the length.
     */
    public int readMSR(byte[] data)
    {
        int res;

        if (mConnection == null)
            return 0;

        // copy the data into temp
        res = mConnection.bulkTransfer(epIn, temp, temp.length, 300);

        if (res > 0)
        {
            if (saveLog)
                UMLog.w(TAG, "readMSR, bulkTransfered " + res + " bytes.");
            if (saveLog)
                UMLog.w(TAG, "MSR data received, length " + res);

            if (temp[1] == 0x02)
            {
                int commnadLength = temp[0] & 0x000000ff;
                int size = (int) (temp[2] & 0x000000ff) + (int) (temp[3] & 0xff) * 256 + 6;

                if (commnadLength == size && commnadLength < 64)
                {
                    for (int i = 0; i < commnadLength + 1 && i < data.length; i++)
                        data[i] = temp[i + 1];
                    return commnadLength;
                }
            }
            // Reached when byte 1 is not 0x02 or the first check failed; byte 0 must again equal
            // the length field plus 6.
            int commnadLength = temp[0] & 0x000000ff;
            int size = (int) (temp[3] & 0x000000ff) + (int) (temp[4] & 0xff) * 256 + 6;

            if (commnadLength == size && commnadLength < 64)
            {
                for (int i = 0; i < commnadLength + 1 && i < data.length; i++)
                    data[i] = temp[i + 1];
                return commnadLength;
            }
            // Each multi-packet read starts from 0xbf; res totals 63 per full packet plus the
            // length of the final short packet.
            if (commnadLength == 0xbf)
            {
                // each 64-byte packet starts with a header: 0xbf for a full packet, else the length of the last one
                int j = 0;
                res = 0;
                int i = 0;
                while (i + j < temp.length && i < data.length)
                {
                    if ((i + j) % 64 == 0)
                    {
                        int header = (int) (temp[i + j] & 0xff);
                        // For example headers 0xbf then 20 give res = 63 + 20 = 83; the 20 bytes
                        // after the second header are copied before returning.
                        if (header == 191)
                        {
                            res = res + 63;
                        }
                        else if (header < 64 && header > 0)
                        {
                            res = res + header;
                            for (int k = 0; k < header && i + k < data.length; k++)
                            {
                                data[i + k] = temp[i + j + 1 + k];
                            }
                            return res;
                        }
                        else if (header == 0)
                        {
                            // A zero header ends the data, returning only what the earlier full
                            // packets added up to.
                            return res;
                        }
                        j++;
                    }
                    data[i] = temp[j + i];
                    i++;
                }
                return res;
            }

        }
        return 0;
    }

    /**
     * Endpoints and the interface are dropped but mUsbDevice is kept, so open can be called again
     * without running init.
     */
    public boolean close()
    {
        if (epOut != null)
            epOut = null;
        if (epIn != null)
            epIn = null;
        if (mConnection != null)
        {
            // Releasing the interface is tried up to three times, 500 ms apart, before giving up.
            int tryCounter = 0;
            while (tryCounter < 3)
            {
                if (mConnection.releaseInterface(usbIf))
                {
                    break;
                }
                else
                {
                    try
                    {
                        Thread.sleep(500);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    tryCounter++;
                }
            }

            // After three failed releases the connection is still closed, but false is returned so
            // the caller knows the release never succeeded.
            if (tryCounter >= 3)
            {
                mConnection.close();
                usbIf = null;
                mConnection = null;
                return false;
            }

            mConnection.close();
            usbIf = null;
            mConnection = null;
        }
        System.gc();
        return true;
    }

    /**
     * One callback for a device whose permission is missing or was refused; init and
     * mPermissionReceiver supply different behaviour for it.
     */
    private interface IPermissionListener
    {
        void onPermissionDenied(UsbDevice d);
    }

    private class PermissionReceiver extends BroadcastReceiver
    {
        private final IPermissionListener mPermissionListener;

        public PermissionReceiver(IPermissionListener permissionListener)
        {
            mPermissionListener = permissionListener;
        }

        /**
         * Unregisters itself first, so each permission request handles exactly one result and the
         * next request must register it again.
         */
        public void onReceive(Context context, Intent intent)
        {
            mApplicationContext.unregisterReceiver(this);
            if (intent.getAction().equals(ACTION_USB_PERMISSION))
            {
                // A missing grant extra counts as denied; the handler then gets error code 2 after
                // the listener runs.
                if (!intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
                {
                    mPermissionListener.onPermissionDenied((UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE));
                    if(mDeviceState!=null && mConnectionHandler!=null)
                    {
                        mDeviceState.onDeviceNotPermission();
                        mConnectionHandler.onDeviceError((byte) 2);
                    }
                }
                else
                {
                    Log.d(TAG, "Permission granted");
                    UsbDevice dev = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // A grant only sets mUsbDevice and reports ready when the granted device
                    // matches VID and PID; other devices are ignored.
                    if (dev != null)
                    {
                        if (dev.getVendorId() == VID && dev.getProductId() == PID)
                        {
                            mUsbDevice = dev;
                            if(mDeviceState!=null && mConnectionHandler!=null)
                            {
                                mDeviceState.onDeviceReady();
                                if(!mDeviceState.onDownloadingState())
                                    mConnectionHandler.onDeviceReady();
                            }
                        }
                    }
                    else
                    {
                        Log.e(TAG, "device not present!");
                    }
                }
            }
        }
    }

}
