// Stand-in for android.test.AndroidTestCase (Android's test library, absent from android-all and
// from the served packages). A first-commit main class extends it and uses none of its members.
package android.test;

public class AndroidTestCase {
}
