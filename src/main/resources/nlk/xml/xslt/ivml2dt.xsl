<?xml version="1.0" encoding="UTF-8"?>
<!-- The dt part of an IVML 1.7 document, or <ivml:empty/> when it has none. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:ivml="urn:ivml">
	<xsl:template match="/">
		<xsl:choose>
			<xsl:when test="ivml:ivml/ivml:dt-part/*"><xsl:copy-of select="ivml:ivml/ivml:dt-part/*[1]"/></xsl:when>
			<xsl:otherwise><ivml:empty/></xsl:otherwise>
		</xsl:choose>
	</xsl:template>
</xsl:stylesheet>
