package com.lordadex.Setting;

import androidx.appcompat.app.AppCompatActivity;

public class LocationActivity extends AppCompatActivity {
}
