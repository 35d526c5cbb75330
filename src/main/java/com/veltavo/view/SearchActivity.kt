package com.veltavo.view

import androidx.appcompat.app.AppCompatActivity

class SearchActivity : AppCompatActivity()
