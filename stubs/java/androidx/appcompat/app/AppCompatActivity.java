// Stand-in for AndroidX AppCompatActivity (androidx.appcompat): the app's activity base, a FragmentActivity.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
