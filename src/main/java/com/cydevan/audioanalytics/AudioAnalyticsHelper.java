/*
 * Reports which kind of Bluetooth audio device is connected and whether audio output goes to a
 * casting sink, keeping all state in static fields. SetContext has to run before either query,
 * because both read the stored context. The first Bluetooth query registers a headset profile
 * listener. Each later call reads the headset proxy that the listener stores and syncs a device
 * list, ordered newest first, that persists across calls.
 */
package com.cydevan.audioanalytics;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public final class AudioAnalyticsHelper
{

    /**
     * Set before any registration is tried, so registration happens at most once, even when the
     * adapter is null and no proxy will ever arrive.
     */
    private static boolean sm_addedBluetoothServiceListener;
    private static BluetoothHeadset sm_bluetoothHeadset;
    /**
     * Ordered newest first and kept between calls. While the proxy is absent, this list keeps its
     * last contents and still decides the result.
     */
    private static ArrayList<BluetoothDevice> sm_bluetoothDevices;
    private static Context sm_context;

    /**
     * Both queries read this context, so call this first.
     */
    public static void SetContext(Context context)
    {
        sm_context = context;
    }

    // Returns 0 = none found, 1 = wearable headset found first, 2 = loudspeaker found first
    public static int GetConnectedAudioBluetoothDeviceType()
    {
        if (!sm_addedBluetoothServiceListener)
        {
            sm_addedBluetoothServiceListener = true;
            sm_bluetoothDevices = new ArrayList<>();

            BluetoothAdapter bluetoothAdapter;
            // BluetoothManager only exists from API 18, so older versions take the default adapter
            // directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
            else
            {
                BluetoothManager bluetoothManager = (BluetoothManager) sm_context.getSystemService(Context.BLUETOOTH_SERVICE);
                bluetoothAdapter = bluetoothManager.getAdapter();
            }

            BluetoothProfile.ServiceListener bluetoothProfileServiceListener = new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    if (profile == BluetoothProfile.HEADSET) {
                        sm_bluetoothHeadset = (BluetoothHeadset)proxy;
                    }
                }
                @Override
                public void onServiceDisconnected(int profile) {
                    if (profile == BluetoothProfile.HEADSET) {
                        sm_bluetoothHeadset = null;
                    }
                }
            };

            // The proxy arrives later through the listener, so until then sm_bluetoothHeadset is
            // null and early calls return 0. Without Bluetooth hardware the adapter is null and no
            // proxy ever arrives.
            if (bluetoothAdapter != null) {
                bluetoothAdapter.getProfileProxy(sm_context, bluetoothProfileServiceListener, BluetoothProfile.HEADSET);
            }
        }

        // Local copy, as the listener may clear the field at any time
        BluetoothHeadset bluetoothHeadset = sm_bluetoothHeadset;
        if (bluetoothHeadset != null) {
            List<BluetoothDevice> connectedDevices = bluetoothHeadset.getConnectedDevices();
            for (BluetoothDevice device : connectedDevices) {
                // New devices go in at index 0, so later connections come ahead of earlier ones,
                // while devices already listed keep their place. For example, list [A] with
                // connected [A, B] becomes [B, A].
                if (!sm_bluetoothDevices.contains(device)) {
                    sm_bluetoothDevices.add(0, device);
                }
            }

            // Drops devices that are no longer connected. The decrement makes the loop check the
            // same index again after the remove shifts the later entries down, so [B, A] with only
            // A connected becomes [A].
            for (int i = 0; i < sm_bluetoothDevices.size(); ++i) {
                if (!connectedDevices.contains(sm_bluetoothDevices.get(i))) {
                    sm_bluetoothDevices.remove(i);
                    --i;
                }
            }
        }

        boolean isLoudspeakerConnected = false;
        boolean isHeadsetConnected = false;
        // The newest device with either class decides the result. For example, with a headset
        // connected after a loudspeaker, this returns 1.
        for (int i = 0; i < sm_bluetoothDevices.size(); ++i)
        {
            final int deviceClass = sm_bluetoothDevices.get(i).getBluetoothClass().getDeviceClass();

            // The loop stops at the first device of either class and passes over devices of any
            // other class. If no device matches, both flags stay false and the call returns 0.
            if (deviceClass == BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER)
            {
                isLoudspeakerConnected = true;
                break;
            }

            if (deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET)
            {
                isHeadsetConnected = true;
                break;
            }

        }

        if (isLoudspeakerConnected) return 2;
        if (isHeadsetConnected) return 1;
        return 0;
    }

    // Return true if cast screen is used
    public static boolean IsScreenCasting()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false; // AudioManager::getDevices only supported in SDK >= 23

        // Asked for on every call, with no caching, so the result reflects the outputs present
        // now.
        AudioManager audioManager = (AudioManager)sm_context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) return false;

        final AudioDeviceInfo[] audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        for (int i = 0; i < audioDevices.length; ++i)
        {
            // An output device named "remote-submix" indicates casting
            if (audioDevices[i].getProductName().toString().contains("remote-submix")) return true;
        }

        return false;
    }
}
