/*
 * Builds its only view in code, a TextView with fixed Persian text, so no layout resource is
 * involved.
 */
package com.evrario.sazbaglama;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A plain about screen.
 */
public class about_dev extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView about = new TextView(this);
        // Padding is in raw pixels.
        about.setPadding(32, 32, 32, 32);
        about.setText("ساز تمرینی: پرده‌ها، ریتم‌ها، آهنگ‌ها و ضبط صدا");
        setContentView(about);
    }
}
