package com.veltavo.view

import androidx.appcompat.app.AppCompatActivity

class SelectActivity : AppCompatActivity()
