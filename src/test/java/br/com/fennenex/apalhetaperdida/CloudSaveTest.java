/*
 * Checks the cloud save that signing in from Options starts: when the cloud slot is empty the
 * local save is uploaded, and when the slot already holds a save the app offers it ("Saved game
 * found") and loads it once "Yes" is tapped. Almost every payload the tests read or write is a
 * 4-byte big-endian version followed by the save's UTF-8 JSON; one case writes the JSON bare. Each
 * test starts from Device.launch, so GameContext and the other singletons begin empty. The static
 * helpers at the end build all their calls from SLOT and ACCOUNT.
 */
package br.com.fennenex.apalhetaperdida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.PlayerSave;
import br.com.fennenex.apalhetaperdida.Backend.UserData;

/** Cloud save through the options' sign-in: the save goes up, a newer one comes down, old ones migrate. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGpu.class)
public class CloudSaveTest {
    /** The account the sign-in stand-in's picker offers on a device without accounts. */
    private static final String ACCOUNT = "player@example.com";
    /**
     * Both cloud helpers pass this name, and the tests expect the app to upload and download under
     * it too.
     */
    private static final String SLOT = "APalhetaPerdidaSaveSlot";

    @Test
    public void signingInWithNoCloudSaveUploadsTheLocalOne() throws Exception {
        Device device = Device.launch();
        signIn(device);
        // No frame is drawn between sign-in and this read, so the upload must finish within the 10
        // frames that answering the account picker draws.
        byte[] cloud = readCloud(device);
        // More than 4 bytes means something follows the version header.
        assertTrue("nothing went up", cloud.length > 4);
        // ByteBuffer reads big-endian, so getInt(0) is the header in front of the JSON; 9 is the
        // version the other tests expect after a load.
        assertEquals(9, ByteBuffer.wrap(cloud).getInt(0));
        // The JSON starts at offset 4 and runs for the remaining cloud.length - 4 bytes.
        UserData uploaded = new Gson().fromJson(new String(cloud, 4, cloud.length - 4, StandardCharsets.UTF_8), UserData.class);
        assertEquals(9, uploaded.getSaveVersion());
        // Compared with the live gold rather than a fixed number, so whatever a new player starts
        // with must go up unchanged.
        assertEquals(GameContext.getInstance().getGold(), uploaded.getGold());
    }

    @Test
    public void aNewerCloudSaveIsOfferedAndComesDownWhenChosen() {
        Device device = Device.launch();
        // The slot now holds version 9 with gold 777 and unlockedWorld 1, which differs from a
        // fresh local save.
        uploadFromAnotherDevice(device);
        signIn(device);
        // until returns false on a timeout, and describe() as the message prints what the screen
        // showed instead.
        assertTrue(device.describe(), device.until(() -> device.shows("Saved game found"), 10));
        // The pauses let the dialog finish appearing, and then the load finish, before the tap and
        // before the state is read.
        device.waitSeconds(1);
        device.tap("Yes");
        device.waitSeconds(1);
        assertEquals(777, GameContext.getInstance().getGold());
        assertEquals(1, GameContext.getInstance().getProgress().getUnlockedWorld());
        // The loaded gold must also reach the "save" preferences, not only GameContext.
        assertEquals(777, Gdx.app.getPreferences("save").getInteger("currentGold"));
    }

    @Test
    public void aLegacyCloudSaveIsMigratedWhenItComesDown() {
        Device device = Device.launch();
        // A save of version 5, uploaded by an old release of the app: a PlayerSave written by Gson.
        Gson gson = new Gson();
        // The legacy payload starts from a default PlayerSave as Gson writes it, and only the
        // fields below are set or replaced.
        JsonObject legacy = gson.toJsonTree(new PlayerSave()).getAsJsonObject();
        // The JSON's version and the header written at the end both say 5.
        legacy.addProperty("saveVersion", 5);
        legacy.addProperty("gold", 555);
        legacy.getAsJsonObject("progress").addProperty("unlockedWorld", 1);
        JsonObject energy = new JsonObject();
        // infiniteEnergy and instructorSelected are given as plain objects holding the fields and
        // strings shown here.
        energy.addProperty("initialTime", 0L);
        legacy.add("infiniteEnergy", energy);
        JsonObject selected = new JsonObject();
        selected.addProperty("currentCards", 1);
        selected.addProperty("maxCards", 1);
        selected.addProperty("instructorImage", "charles_active");
        selected.addProperty("instructor", "CHARLES");
        legacy.add("instructorSelected", selected);
        byte[] json = legacy.toString().getBytes(StandardCharsets.UTF_8);
        // Header 5 in front of the JSON: json.length + 4 bytes in all.
        writeCloud(device, ByteBuffer.allocate(json.length + 4).putInt(5).put(json).array());

        signIn(device);
        assertTrue(device.describe(), device.until(() -> device.shows("Saved game found"), 10));
        device.waitSeconds(1);
        device.tap("Yes");
        device.waitSeconds(1);
        assertEquals(555, GameContext.getInstance().getGold());
        // After loading, the save is at version 9, and its instructor string "CHARLES" has become
        // the enum constant.
        assertEquals(9, GameContext.getInstance().getPlayerData().getSaveVersion());
        assertEquals(br.com.fennenex.apalhetaperdida.Enums.Instructor2.CHARLES, GameContext.getInstance().getInstructorSelected().getInstructor());
    }

    @Test
    public void aVersionEightOrUnprefixedCloudSaveIsOfferedNotOverwritten() throws Exception {
        Device device = Device.launch();
        // A save of version 8, then one written as its JSON alone, without the version in front.
        for (int version : new int[] {8, 0}) {
            // A Gson round trip copies the current save, so changing other leaves GameContext's
            // own data as it is.
            UserData other = new Gson().fromJson(GameContext.getInstance().getPlayerData().getJson(), UserData.class);
            other.getProgress().setUnlockedWorld(1);
            other.setGold(777);
            other.setSaveVersion(version == 0 ? 9 : version);
            byte[] json = other.getJson().getBytes(StandardCharsets.UTF_8);
            // With a header the payload is json.length + 4 bytes; bare, it is the JSON alone.
            writeCloud(device, version == 0 ? json : ByteBuffer.allocate(json.length + 4).putInt(version).put(json).array());

            signIn(device);
            // The lambda needs an effectively final variable, and device is reassigned at the end
            // of each round.
            Device phone = device;
            assertTrue(device.describe(), device.until(() -> phone.shows("Saved game found"), 10));
            device.waitSeconds(1);
            device.tap("Yes");
            device.waitSeconds(1);
            // Both rounds must load the cloud save rather than overwrite it, and both end at
            // version 9.
            assertEquals(777, GameContext.getInstance().getGold());
            assertEquals(9, GameContext.getInstance().getPlayerData().getSaveVersion());
            // The second round runs on a new phone: local data is wiped, the cloud files stay, and
            // the next writeCloud replaces the slot.
            device = device.newPhone();
        }
    }

    @Test
    public void aLevelWonSignedInComesDownOnANewPhoneOfTheSameAccount() throws Exception {
        Device device = Device.launch();
        // This test signs in with StoreTest's helper rather than the one in this class.
        StoreTest.signIn(device);
        CampaignTest.toWorldSelect(device);
        CampaignTest.startLevel(device, 0, 0);
        CampaignTest.playLevel(device, 4, 4);
        // Winning this level is expected to leave 3 picks in total.
        assertEquals(3, GameContext.getInstance().getProgress().getTotalPicks());

        // A new phone, signed in with the same account: the level's picks come down with the save.
        device = device.newPhone();
        // On the new phone nothing local remains, so the picks can only come from the first
        // phone's upload.
        signIn(device);
        Device phone = device;
        assertTrue(device.describe(), device.until(() -> phone.shows("Saved game found"), 10));
        // No pause here: tap(String) itself waits until the button stands still.
        device.tap("Yes");
        device.settle();
        device.back();
        device.settle();
        CampaignTest.toWorldSelect(device);
        assertEquals(3, GameContext.getInstance().getProgress().getTotalPicks());
        // The world select is expected to show the restored total as the text "003".
        assertTrue(device.describe(), device.shows("003"));
    }

    /** Options, Sign in, and the user picks the offered account. */
    static void signIn(Device device) {
        device.tap("Options");
        // Fails with the screen's description if "Sign in" does not show within 5 seconds.
        assertTrue(device.describe(), device.until(() -> device.shows("Sign in"), 5));
        device.waitSeconds(1);
        device.tap("Sign in");
        // Answers the picker that tapping "Sign in" started; account() fails if no picker was
        // started.
        device.account(ACCOUNT);
    }

    private static e4.l_2 snapshots(Device device) {
        // Built from the application context and a GoogleSignInAccount for ACCOUNT, the same way
        // on every call.
        return e4.d_2.c(device.activity.getApplicationContext(), new GoogleSignInAccount(ACCOUNT));
    }

    /** Another device of this player went further (world 2 open, 777 gold) and uploaded its save. */
    static void uploadFromAnotherDevice(Device device) {
        // Same construction as the loop in the version-eight test, with the header and the JSON
        // both at version 9.
        UserData other = new Gson().fromJson(GameContext.getInstance().getPlayerData().getJson(), UserData.class);
        other.getProgress().setUnlockedWorld(1);
        other.setGold(777);
        other.setSaveVersion(9);
        byte[] json = other.getJson().getBytes(StandardCharsets.UTF_8);
        writeCloud(device, ByteBuffer.allocate(json.length + 4).putInt(9).put(json).array());
    }

    private static void writeCloud(Device device, byte[] data) {
        e4.l_2 snapshots = snapshots(device);
        // The chain's arguments match readCloud's, so both helpers address the SLOT entry in the
        // same way.
        i4.a_2 snapshot = snapshots.e(SLOT, true, 3).k().a();
        snapshot.e1().f0(data);
        snapshots.a(snapshot, new i4.g_2.a_2().a());
    }

    private static byte[] readCloud(Device device) throws Exception {
        // Returns the whole payload, header included; callers split off the 4 bytes themselves.
        return snapshots(device).e(SLOT, true, 3).k().a().e1().O();
    }
}
