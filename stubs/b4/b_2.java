// Stand-in for the Firebase components' subscriber (obfuscated b4.b_2; Firebase is not to be had
// here): what FirebaseMessaging subscribes its data-collection handler on.
package b4;

public interface b_2 {
}
