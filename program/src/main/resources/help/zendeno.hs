<?xml version="1.0" encoding="UTF-8"?>
<!-- The GUI's help set; each help id shares one blank placeholder page (no manual is written). -->
<helpset version="2.0">
  <title>ZendeNo Help</title>
  <maps>
    <homeID>FrontendFrame</homeID>
    <mapref location="map.jhm"/>
  </maps>
  <view>
    <name>TOC</name>
    <label>Contents</label>
    <type>javax.help.TOCView</type>
    <data>toc.xml</data>
  </view>
</helpset>
