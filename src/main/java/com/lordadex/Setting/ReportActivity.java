package com.lordadex.Setting;

import androidx.appcompat.app.AppCompatActivity;

public class ReportActivity extends AppCompatActivity {
}
