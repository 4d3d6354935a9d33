package com.lordadex;

import androidx.appcompat.app.AppCompatActivity;

public class DetailProductActivity extends AppCompatActivity {
}
