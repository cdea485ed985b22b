package com.example.specterx.data.model

// Request models
class EmptyRequest
