/*
 * Starts an adb bridge and a Groovy script engine rooted at a fixed directory, then runs one
 * background task that passes settings, a log stream, the bridge and a chosen device to
 * test.groovy. The task waits for the bridge's first device list before looking up the device, and
 * it terminates the bridge only after the script returns or fails.
 */
package test;

import com.android.ddmlib.AndroidDebugBridge;
import com.android.ddmlib.IDevice;

import groovy.lang.Binding;
import groovy.util.GroovyScriptEngine;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class hill {
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void main(String args[]) {
		// Must run once before createBridge.
		AndroidDebugBridge.init(false);
		final AndroidDebugBridge adb = AndroidDebugBridge.createBridge("adb",
				true);
		ExecutorService executor = Executors.newCachedThreadPool();
		try {
			// An IOException here skips submitting the task and lands in the catch below.
			final GroovyScriptEngine gse = new GroovyScriptEngine("/root/zwb");

			executor.execute(new Runnable() {
				@Override
				public void run() {
					OutputStream output = null;
					// If the log file cannot be opened, output stays null and the script receives
					// null as "out".
					try {
						output = new FileOutputStream(
								"/root/zwb/test.log");
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}
					Binding binding = new Binding();
					binding.setVariable("language", "Groovy");
					binding.setVariable("avdName", "MyAvd");
					binding.setVariable("target", 22);
					binding.setVariable("skin", "480x640");
					binding.setVariable("sdCardSize", "128M");
					binding.setVariable("networkType", "4G");
					binding.setVariable("powerCapacity", "35");
					binding.setVariable("ramSize", "1024");
					binding.setVariable("apkPath", "/root/zwb/keyg.apk");
					binding.setVariable("packageName",
							"com.alibaba.mtl.mdp.kguard");
					binding.setVariable("launchActivity", ".SituationActivity");
					binding.setVariable("cpu_usage", 0.75);
					binding.setVariable("memory_usage", 0.55);
					binding.setVariable("screen_orientation", "landscape");
					binding.setVariable("location", "");
					binding.setVariable("assetNumber", "emulator-5554");
					binding.setVariable("abi", "x86");
					binding.setVariable("emulatorIP", "127.0.0.1");
					binding.setVariable("portNumber", "5556");
					binding.setVariable("caseDir", "/root/zwb");
					binding.setVariable("caseResultDir", "/root/zwb");
					binding.setVariable("out", output);
					binding.setVariable("adb", adb);
					// Polls at most 100 times at 100 ms, so it waits about 10 seconds before using
					// whatever list exists.
					for (int i = 0; i < 100 && !adb.hasInitialDeviceList(); i++) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							break;
						}
					}
					IDevice[] devices = adb.getDevices();
					// If no serial matches, "device" is never bound, so the script must cope with
					// its absence.
					for (IDevice device : devices) {
						if (device.getSerialNumber().trim()
								.equals("emulator-5556")) {
							binding.setVariable("device", device);
							break;
						}
					}

					try {
						Object val = gse.run("test.groovy", binding);
						System.out.println("result:" + val);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs whether the script succeeded or threw, since the exception is caught
					// above.
					AndroidDebugBridge.terminate();
				}

			});
		
			// Accepts no new tasks but lets the submitted one finish.
			executor.shutdown();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
