<?xml version="1.0" encoding="UTF-8"?>
<!-- Positions in IVML are those of the CXL (cxl2ivml.xsl moves nothing): the map is copied as it is. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:template match="/">
		<xsl:copy-of select="*"/>
	</xsl:template>
</xsl:stylesheet>
