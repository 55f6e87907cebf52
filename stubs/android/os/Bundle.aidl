// Stand-in for the Android SDK's declaration of Bundle, which aidl needs on its include path.
package android.os;

parcelable Bundle;
