package com.lordadex;

import androidx.appcompat.app.AppCompatActivity;

public class FaqActivity extends AppCompatActivity {
}
