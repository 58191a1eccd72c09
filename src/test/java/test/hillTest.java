package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.ddmlib.AndroidDebugBridge;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Pattern;

import org.junit.Test;

public class hillTest {
	@Test
	public void runsTheCaseOnTheEmulator() throws Exception {
		Process emulator = new ProcessBuilder("python3", "stubs/emulator.py").start();
		PrintStream stdout = System.out;
		try {
			// Waits for the stub's first output line so hill connects only after the emulator is
			// up.
			new BufferedReader(new InputStreamReader(emulator.getInputStream())).readLine();
			Files.createDirectories(Paths.get("/root/zwb"));
			new groovy.lang.GroovyShell().evaluate("1"); // Groovy loaded: hill asks for devices at once
			// Drops the old log so the exact-content check sees only this run.
			Files.deleteIfExists(Paths.get("/root/zwb/test.log"));
			Files.write(Paths.get("/root/zwb/test.groovy"),
					"out << \"$avdName $packageName $device.serialNumber\\n\"\ncpu_usage * target\n".getBytes());
			ByteArrayOutputStream printed = new ByteArrayOutputStream();
			System.setOut(new PrintStream(printed, true));
			hill.main(new String[0]);
			// The bridge may outlive hill.main, so its state is checked only after waiting.
			waitForTheBridgeToEnd();
			assertTrue(printed.toString(), Pattern.compile("^result:16.5$", Pattern.MULTILINE).matcher(printed.toString()).find());
			assertNull(AndroidDebugBridge.getBridge());
			assertEquals("MyAvd com.alibaba.mtl.mdp.kguard emulator-5556\n",
					new String(Files.readAllBytes(Paths.get("/root/zwb/test.log"))));
		} finally {
			System.setOut(stdout);
			emulator.destroy();
		}
	}

	@Test
	public void endsWhenTheCaseIsMissing() throws Exception {
		Files.deleteIfExists(Paths.get("/root/zwb/test.groovy"));
		hill.main(new String[0]);
		waitForTheBridgeToEnd();
		assertNull(AndroidDebugBridge.getBridge());
	}

	private static void waitForTheBridgeToEnd() throws InterruptedException {
		// Up to 300 polls of 100 ms, about 30 s; on timeout it returns quietly and the caller's
		// assertNull fails.
		for (int i = 0; i < 300 && AndroidDebugBridge.getBridge() != null; i++) {
			Thread.sleep(100);
		}
	}
}
