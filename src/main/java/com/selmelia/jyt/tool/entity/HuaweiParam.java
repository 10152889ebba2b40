package com.selmelia.jyt.tool.entity;

// 华为云的参数
public class HuaweiParam {

}
