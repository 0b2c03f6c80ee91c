/*
 * Robolectric tests drive AudioAnalyticsHelper's static queries about Bluetooth and audio outputs
 * against shadowed Bluetooth adapter, headset profile and audio manager services. Two helpers
 * build fake devices through reflection: a BluetoothDevice with a chosen class integer, and an
 * AudioDeviceInfo with a chosen type and port name. setUp clears two static fields of the helper
 * first, so that state it kept from an earlier test does not carry into the next one.
 */
package com.cydevan.audioanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothHeadset;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioAnalyticsHelperTest
{
    /**
     * Builds a device whose BluetoothClass comes from the raw class integer, using
     * BluetoothClass's int constructor through reflection.
     */
    private static BluetoothDevice device(String address, int deviceClass)
    {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
            ClassParameter.from(int.class, deviceClass)));
        return device;
    }

    /**
     * Writes productName into the mName field of the AudioPort held in the device's mPort field,
     * so the output carries a port name as well as a type.
     */
    private static AudioDeviceInfo output(int type, String productName) throws Exception
    {
        AudioDeviceInfo device = AudioDeviceInfoBuilder.newBuilder().setType(type).build();
        ReflectionHelpers.setField(Class.forName("android.media.AudioPort"),
            ReflectionHelpers.getField(device, "mPort"), "mName", productName);
        return device;
    }

    /**
     * Both static fields live for the whole process, so each test resets them before calling
     * SetContext.
     */
    @Before
    public void setUp()
    {
        ReflectionHelpers.setStaticField(AudioAnalyticsHelper.class, "sm_addedBluetoothServiceListener", false);
        ReflectionHelpers.setStaticField(AudioAnalyticsHelper.class, "sm_bluetoothHeadset", null);
    }

    @Test
    public void deviceWithoutBluetoothHasNoDeviceType()
    {
        // With Bluetooth reported unsupported, the helper still accepts a context and answers 0.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        AudioAnalyticsHelper.SetContext(RuntimeEnvironment.getApplication());
        assertEquals(0, AudioAnalyticsHelper.GetConnectedAudioBluetoothDeviceType());
    }

    /**
     * The answer follows the most recently connected headset device: 0 with none, 2 after the
     * speaker, 1 once the wearable joins, 2 again when the wearable leaves, and 0 when both are
     * gone.
     */
    @Test
    public void deviceTypeFollowsTheNewestConnectedHeadset()
    {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        ShadowBluetoothHeadset headsetShadow = Shadow.extract(headset);
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // The headset is registered as the HEADSET profile proxy before SetContext, so it is
        // already in place when the helper receives the context.
        shadowOf(manager.getAdapter()).setProfileProxy(BluetoothProfile.HEADSET, headset);
        AudioAnalyticsHelper.SetContext(context);

        assertEquals(0, AudioAnalyticsHelper.GetConnectedAudioBluetoothDeviceType());
        BluetoothDevice speaker = device("00:11:22:33:44:55", 1044);
        headsetShadow.addConnectedDevice(speaker);
        assertEquals(2, AudioAnalyticsHelper.GetConnectedAudioBluetoothDeviceType());
        BluetoothDevice wearable = device("00:11:22:33:44:66", 1028);
        headsetShadow.addConnectedDevice(wearable);
        assertEquals(1, AudioAnalyticsHelper.GetConnectedAudioBluetoothDeviceType());
        headsetShadow.removeDevice(wearable);
        assertEquals(2, AudioAnalyticsHelper.GetConnectedAudioBluetoothDeviceType());
        headsetShadow.removeDevice(speaker);
        assertEquals(0, AudioAnalyticsHelper.GetConnectedAudioBluetoothDeviceType());
    }

    /**
     * A built-in speaker alone gives false, and adding a TYPE_REMOTE_SUBMIX output to the list
     * turns the answer to true.
     */
    @Test
    public void screenCastingIsARemoteSubmixOutput() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        AudioAnalyticsHelper.SetContext(context);
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        AudioDeviceInfo speaker = output(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, "speaker");
        shadowOf(audio).setOutputDevices(List.of(speaker));
        assertFalse(AudioAnalyticsHelper.IsScreenCasting());

        AudioDeviceInfo cast = output(AudioDeviceInfo.TYPE_REMOTE_SUBMIX, "remote-submix");
        shadowOf(audio).setOutputDevices(List.of(speaker, cast));
        assertTrue(AudioAnalyticsHelper.IsScreenCasting());
    }
}
