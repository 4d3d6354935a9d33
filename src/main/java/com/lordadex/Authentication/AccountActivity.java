package com.lordadex.Authentication;

import androidx.appcompat.app.AppCompatActivity;

public class AccountActivity extends AppCompatActivity {
}
