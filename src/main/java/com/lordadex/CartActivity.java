package com.lordadex;

import androidx.appcompat.app.AppCompatActivity;

public class CartActivity extends AppCompatActivity {
}
