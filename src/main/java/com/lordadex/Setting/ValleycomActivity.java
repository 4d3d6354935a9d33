package com.lordadex.Setting;

import androidx.appcompat.app.AppCompatActivity;

public class ValleycomActivity extends AppCompatActivity {
}
