/*
 * Exercises the SDK's helper layer on its own: the listener hub that routes each event to
 * subscribers implementing its interface, the terminate task and the global terminating flag it
 * sets, the tolerant Xml and Json readers, preference keys with change subscriptions, and building
 * a contact id from a record. Each test builds the objects it checks, and the terminate test also
 * reads and clears shared engine state.
 */
package cz.dorvezo.libsoftphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cz.dorvezo.AppTest;
import cz.dorvezo.ali.Json;
import cz.dorvezo.ali.Xml;
import cz.dorvezo.libsoftphone.contacts.ContactId;
import cz.dorvezo.libsoftphone.contacts.ContactSource;
import cz.dorvezo.libsoftphone.data.RegistrationState;
import cz.dorvezo.libsoftphone.support.Listeners;
import cz.dorvezo.libsoftphone.support.TerminateTask;
import cz.dorvezo.util.Types;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SdkLayerTest extends AppTest {
    /**
     * Records every source it is told about, in order, so a test can assert both what arrived and
     * how often.
     */
    private static class ContactsListener implements Listeners.OnContactsChanged {
        final List<ContactSource> heard = new ArrayList<>();

        @Override
        public void onContactsChanged(ContactSource source) {
            heard.add(source);
        }
    }

    /**
     * Implements both listener interfaces, so the hub test can show that registration events go
     * only to subscribers of that interface while contact events still reach it.
     */
    private static class BothListener extends ContactsListener implements Listeners.OnRegistrationStateChanged {
        final List<String> states = new ArrayList<>();

        @Override
        public void onRegistrationStateChanged(String account, RegistrationState state) {
            states.add(account + "=" + state);
        }
    }

    @Test
    public void listenersHandEachEventToTheSubscribersOfItsInterface() {
        Listeners hub = new Listeners();
        ContactsListener contacts = new ContactsListener();
        BothListener both = new BothListener();
        hub.register(contacts);
        hub.register(both);

        // The contacts event reaches both subscribers, but the registration event reaches only the
        // one implementing its interface, recorded as "1=Registered".
        hub.onContactsChanged(ContactSource.ADDRESS_BOOK);
        hub.onRegistrationStateChanged("1", RegistrationState.Registered);
        assertEquals(List.of(ContactSource.ADDRESS_BOOK), contacts.heard);
        assertEquals(List.of(ContactSource.ADDRESS_BOOK), both.heard);
        assertEquals(List.of("1=Registered"), both.states);

        // After unregistering, the cloud event raises the plain listener's count to 2 while the
        // removed one stays at 1.
        hub.unregister(both);
        hub.onContactsChanged(new ContactSource("cloud"));
        assertEquals(2, contacts.heard.size());
        assertEquals(1, both.heard.size());
    }

    @Test
    public void terminateTaskEndsInOnTerminatedUnlessCancelled() {
        List<String> ended = new ArrayList<>();
        TerminateTask task = new TerminateTask() {
            @Override
            protected void onTerminated() {
                ended.add("terminated");
            }
        };
        // Executing sets the global terminating flag at once; cancelling before the main looper
        // runs clears it, and onTerminated is never called.
        task.execute();
        assertTrue(Instance.State.isTerminating());
        task.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ended.isEmpty());
        assertFalse(Instance.State.isTerminating());

        // Run again without cancelling, idling the looper lets the task finish: onTerminated runs
        // once and the flag is cleared.
        task.execute();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("terminated"), ended);
        assertFalse(Instance.State.isTerminating());
    }

    @Test
    public void xmlParseGivesNullOnBadInput() {
        // The unclosed id element makes the document malformed, so parse returns null instead of
        // throwing.
        assertNull(Xml.parse(new ByteArrayInputStream("<account><id>1</account>".getBytes(StandardCharsets.UTF_8))));
        Xml xml = Xml.parse(new ByteArrayInputStream("<p><account><id>7</id></account></p>".getBytes(StandardCharsets.UTF_8)));
        // Children are found by element name below the root, and a missing element reads as null.
        assertEquals("7", xml.getChildren("account").get(0).getString("id"));
        assertNull(xml.getString("title"));
    }

    @Test
    public void jsonReadsMissingAndMistypedValuesAsAbsent() {
        // The record mixes a string, a number and an array holding a string and a number, to show
        // that reads of the wrong type give null rather than failing.
        Json.Dict record = Json.parse("{\"name\": \"Ann\", \"age\": 7, \"tags\": [\"a\", 1]}").asDict();
        assertEquals("Ann", Types.asString(record.get("name")));
        // A number read as a string is null, the two-argument form falls back to its default for a
        // missing key, and the Optional getter is empty for the number.
        assertNull(Types.asString(record.get("age")));
        assertEquals("none", Types.asString(record.get("missing"), "none"));
        assertEquals("", record.getString("age").orElse(""));
        assertNull(Types.asArray(record.get("name")));
        assertNull(record.get("name").asDict());
        List<String> tags = new ArrayList<>();
        // Array elements are converted one by one, so the string tag survives as "a" and the
        // numeric tag becomes null.
        for (Json tag : Types.asArray(record.get("tags"))) tags.add(Types.asString(tag));
        assertEquals(List.of("a"), tags.subList(0, 1));
        assertNull(tags.get(1));
    }

    @Test
    public void keyTellsItsSubscribersWhenSetToAnotherValue() {
        // Preferences is instantiated through an empty anonymous subclass over a private
        // shared-preferences file named "test".
        Preferences preferences = new Preferences(RuntimeEnvironment.getApplication()
                .getSharedPreferences("test", Context.MODE_PRIVATE)) {
        };
        Preferences.Key<Boolean> push = preferences.new Key<>("push", true);
        Preferences.Key<String> code = preferences.new Key<>("code", "");
        List<String> changes = new ArrayList<>();
        // The first subscriber listens only to the push key, the second to every key; both receive
        // the changed key's name.
        preferences.subscribe(key -> changes.add("push:" + key), push);
        preferences.subscribe(key -> changes.add("any:" + key));

        // Setting push to true matches its current value and notifies nobody; the change to false
        // and the change of code each notify, giving the three entries below in call order.
        push.set(true);
        push.set(false);
        code.set("42*");

        assertEquals(List.of("push:push", "any:push", "any:code"), changes);
        assertFalse(push.get());
        assertEquals("42*", code.get());
    }

    @Test
    public void contactIdNeedsAnIdAndASource() {
        // A record with a source but no id yields null; with both, the result equals a ContactId
        // built directly.
        assertNull(ContactId.from(Json.parse("{\"source\": \"addressbook\"}").asDict()));
        assertEquals(new ContactId("5", ContactSource.ADDRESS_BOOK),
                ContactId.from(Json.parse("{\"id\": \"5\", \"source\": \"addressbook\"}").asDict()));
    }
}
