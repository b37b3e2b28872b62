/*
 * Shooting guide: a top bar with back and title, tips, and btn_photo leading to the size list.
 */
package com.evrolio.zjzcamera.v2;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evrolio.zjzcamera.R;
import com.evrolio.zjzcamera.databinding.ActivityGuideBinding;

public class GuideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityGuideBinding binding = ActivityGuideBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.topBar.addLeftBackImageButton().setOnClickListener(v -> onBackPressed());
        binding.topBar.setTitle(getString(R.string.photo_guide_title));
        binding.btnPhoto.setOnClickListener(v -> startActivity(new Intent(this, SpecListActivity.class)));
    }
}
